/*
 * Bridges the video screen to VideoRepository. The two launching methods run repository writes in
 * viewModelScope and send any exception's message to errorHtmlMessage on the main thread. The
 * other two methods delegate straight through: one returns the repository's LiveData for a link,
 * the other forwards SignalR file data.
 */
package org.welvoria.school.mvvm.ui.fragment.video

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.signalr.SignalRExFileData
import org.welvoria.school.mvvm.data.repository.video.VideoRepository
import org.welvoria.school.mvvm.util.BaseViewModel

class VideoViewModel(
    app: Application,
    val videoRepository: VideoRepository
) : BaseViewModel(app) {
    var exFileInfo: ExFileInfo? = null

    /**
     * Returns the launched Job so a caller can cancel or join it. Exceptions are caught here
     * instead of cancelling viewModelScope.
     */
    fun setLike(id: Int): Job = viewModelScope.launch {
        try {
            videoRepository.setLike(id)
        } catch (ex: Exception) {
            // The value is set on the main dispatcher, and ex.message.toString() turns a null
            // message into the text "null" instead of failing.
            withContext(Dispatchers.Main) {
                errorHtmlMessage.value = ex.message.toString()
            }
        }
    }

    fun invokeGetExFileInfo(data: SignalRExFileData) {
        videoRepository.invokeGetExFileInfo(data)
    }

    /**
     * Nothing is cached here: observers get the LiveData the repository returns for this link.
     */
    fun getFileInfo(link: String): LiveData<ExFileInfo?> {
        return videoRepository.getFileInfo(link)
    }


    /**
     * Same pattern as setLike: the write runs in viewModelScope and any exception's message goes
     * to errorHtmlMessage.
     */
    fun insertExFileInfoData(exFileInfo: ExFileInfo): Job = viewModelScope.launch {
        try {
            videoRepository.insertExFileInfoData(exFileInfo)
        } catch (ex: Exception) {
            withContext(Dispatchers.Main) {
                errorHtmlMessage.value = ex.message.toString()
            }
        }
    }
}
