package org.welvoria.school.view.fragment.content

import org.welvoria.school.model.TileAdapterModel

/** The tile's live stream (the address or file in eventData) in the video player. */
class LiveStreamFragment : VideoFragment() {
    companion object {
        fun newInstance(item: TileAdapterModel, url: String) = LiveStreamFragment().withTile(item, url)
    }

    override fun videoUrl() = tileFileUrl(requireArguments().getString("contents")!!)
}
