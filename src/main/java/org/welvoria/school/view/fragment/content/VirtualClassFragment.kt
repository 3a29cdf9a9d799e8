package org.welvoria.school.view.fragment.content

import org.welvoria.school.model.TileAdapterModel

/** The virtual class page of the tile (its template address) in a WebView. */
class VirtualClassFragment : WebFragment() {
    companion object {
        fun newInstance(item: TileAdapterModel) = VirtualClassFragment().withTile(item)
    }
}
