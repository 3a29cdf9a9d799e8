package org.welvoria.school.controller.utils

import org.welvoria.school.controller.MApp
import org.welvoria.school.model.FullTiles

/** A page-history entry: the page's title and tile id. */
fun createTileForHistory(title: String?, serverId: Int = 0): FullTiles = FullTiles().apply {
    this.title = title ?: ""
    this.serverId = serverId
}

@JvmName("createTileForHistoryOf")
fun String?.createTileForHistory(serverId: Int): FullTiles = createTileForHistory(this, serverId)

/** Stores tiles the hub sends (tilesArray), replacing those with the same ids. */
fun insertTilesDataToDB(tiles: List<FullTiles>) {
    MApp.database!!.fullTilesDao.upsertTiles(tiles)
}
