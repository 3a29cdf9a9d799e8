/*
 * Handles likes and info for ExFile entries by pairing SignalR hub calls with a local table
 * reached through exFileInfoDao. setLike sends the like to the hub, then flips the stored liked
 * flag and adjusts the like count locally. The other methods either request info over SignalR or
 * read and write the stored ExFileInfo.
 */
package org.welvoria.school.mvvm.data.repository.video

import androidx.lifecycle.LiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.model.signalr.SignalRExFileData

class VideoRepository(val db: AppDatabase){

    suspend fun setLike(id: Int){

        // The hub call runs on the caller's context, before the local update.
        SignalRWebSocket
            .instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.SET_EX_FILE_LIKE.value,id)

        // The database read and write run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            val fInfo = db.exFileInfoDao.getFileInfoById(id)
            fInfo?.let {
                // Toggling from liked with 5 likes stores 4 and unliked, and from unliked with 5
                // stores 6. The counts are floored at 0, and any null field used here throws.
                var likeCount = if (it.isLiked!!){
                    (it.likeCount!! - 1)
                } else (it.likeCount!! + 1)

                if (likeCount < 0) likeCount = 0

                val isLiked = !it.isLiked!!

                db.exFileInfoDao.updateExFileInfo(
                    it.tileId!!,
                    it.commentCount!!,
                    it.viewedCount!!,
                    likeCount,
                    isLiked)
            }
        }
    }

    fun invokeGetExFileInfo(data: SignalRExFileData){
        SignalRWebSocket
            .instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.GET_EX_FILE_INFO.value,data)

    }

    fun getFileInfo(link: String): LiveData<ExFileInfo?>{
        return db.exFileInfoDao.findFileInfo(link)
    }

    fun insertExFileInfoData(exFileInfo: ExFileInfo){
        db.exFileInfoDao.insertOrUpdate(exFileInfo)
    }

}
