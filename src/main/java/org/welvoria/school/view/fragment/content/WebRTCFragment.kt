package org.welvoria.school.view.fragment.content

import org.welvoria.school.model.TileAdapterModel

/** The video call page of the tile (its template address) in a WebView that may use camera and microphone. */
class WebRTCFragment : WebFragment() {
    companion object {
        fun newInstance(item: TileAdapterModel) = WebRTCFragment().withTile(item)
    }
}
