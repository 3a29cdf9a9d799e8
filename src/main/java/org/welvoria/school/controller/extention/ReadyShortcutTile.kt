/*
 * Deletes the shortcut tile, then loads the tile whose id is its eventData into the caller's
 * reference, unless that id is 0.
 */
package org.welvoria.school.controller.extention

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.dao.FullTilesDao

suspend fun CoroutineScope.readyShortcutTile(dao: FullTilesDao, shortcutTile: FullTiles, tile: Ref.ObjectRef<FullTiles>) {
    dao.deleteTileById(shortcutTile.id)
    val tempTile = async(Dispatchers.IO) {
        dao.get(shortcutTile.eventData.toInt())
    }
    // With id 0, tile keeps its value.
    if (shortcutTile.eventData.toInt() != 0) {
        tile.element = tempTile.await()
    }
}
