package org.welvoria.school.view

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.extention.getTileById

suspend fun MainActivity.loadMusicDetail(serverId: String,url: String,share: String) {
    // serverId must be numeric, or toInt throws NumberFormatException before the lookup.
    val tileLog=withContext(Dispatchers.IO) {
        return@withContext getTileById(serverId.toInt())
    }
    initMusicPlayer(tileLog,url,share,serverId)
}
