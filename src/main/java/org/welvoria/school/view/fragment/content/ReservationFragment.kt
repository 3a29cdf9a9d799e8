package org.welvoria.school.view.fragment.content

import org.welvoria.school.model.TileAdapterModel

/** The reservation page (the tile's eventData address) in a WebView. */
class ReservationFragment : WebFragment() {
    companion object {
        fun newInstance(url: String) = ReservationFragment().withTile(TileAdapterModel(url))
    }
}
