package org.welvoria.school.model

/**
 * One row of the home page: the tiles laid out side by side.
 */
class RowAdapterModel {
    var items: ArrayList<TileAdapterModel> = ArrayList()
}
