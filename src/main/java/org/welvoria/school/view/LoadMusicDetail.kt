/*
 * Builds a coroutine block that looks up a tile by numeric server id on the IO dispatcher. It then
 * passes the tile, or an empty FullTiles when none is found, to the activity's music player setup.
 */
package org.welvoria.school.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.extention.getTileById
import org.welvoria.school.model.FullTiles

fun MusicDetailLoader(activity: MainActivity, serverId: String, url: String, share: String?): suspend CoroutineScope.() -> Unit = {
    val tileLog=withContext(Dispatchers.IO) {
        // toInt() throws NumberFormatException when serverId is not numeric.
        return@withContext getTileById(serverId.toInt())
    }
    activity.initMusicPlayer(tileLog ?: FullTiles(),url,share,serverId)
}
