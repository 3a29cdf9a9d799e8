/*
 * Saves a shortcut tile through the given DAO's insertTile call.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.dao.FullTilesDao

fun insertShortcutTile(dao: FullTilesDao,shortcutTile : FullTiles){
    dao.insertTile(shortcutTile)
}
