/*
 * Links the discussion screen to DiscussRepository. Each call starts a coroutine in viewModelScope
 * and posts its result to a private MutableLiveData, which the fragment reads through a read-only
 * getter. Network calls go through BaseViewModel.request, so observers get a Resource; upload and
 * comment sends post Resource.Loading first. The local store and the hub send share the upsert
 * job: localUpsertComment records it, and sendMassage waits on it before it reads the last
 * submitted id and invokes the hub.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.welvoria.school.model.Profile
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers
import org.welvoria.school.mvvm.data.models.local.discusscomment.SignalRSendComment
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse
import org.welvoria.school.mvvm.data.repository.discuss.DiscussRepository
import org.welvoria.school.mvvm.util.BaseViewModel
import org.welvoria.school.mvvm.util.Resource
import org.welvoria.school.v2.data.model.remote.response.comment.MediaFileResponse

/** The forum's message count, posted under the event name the fragment checks. */
class CountEvent(val event: String, val dataModel: Any)

class DiscussViewModel(app: Application, val repository: DiscussRepository) : BaseViewModel(app) {

    /**
     * Private mutable holders; the fragment sees each one only as the LiveData its getter returns.
     */
    private val profile = MutableLiveData<Profile>()
    private val count = MutableLiveData<CountEvent>()
    private val forums = MutableLiveData<Resource<DiscussCommentResponse>>()
    private val sendComments = MutableLiveData<Resource<DiscussCommentResponse>?>()
    private val uploadFile = MutableLiveData<Resource<MediaFileResponse>?>()
    private val galleryMedia = MutableLiveData<List<GalleryPics>>()
    /** The last local store, which a send waits for so the message has its local id. */
    private var upsert: Job? = null

    /**
     * A null profile from the repository posts nothing, so observers keep the last profile.
     */
    fun getProfileInfo() = viewModelScope.launch { repository.getProfileInfo()?.let { profile.postValue(it) } }
    fun getProfile(): LiveData<Profile> = profile
    fun discussSetPosition(cId: Int) = repository.discussSetPosition(cId)

    /**
     * Wrapped in a CountEvent tagged "discussGetCount", so an observer can tell the count apart by
     * its event name.
     */
    fun getForumsCount() = viewModelScope.launch { count.postValue(CountEvent("discussGetCount", repository.getForumsCount())) }
    fun getCount(): LiveData<CountEvent> = count

    fun getForums(): LiveData<Resource<DiscussCommentResponse>> = forums
    /**
     * No Loading state is posted here: observers get only the Success or Error that request
     * builds, and an offline device gives an Error without calling the server.
     */
    fun getForums(lastId: Int, cId: String) = viewModelScope.launch {
        forums.postValue(request { repository.getForums(lastId, cId) })
    }

    /**
     * The cast assumes the repository's result is a LiveData of DiscussComments; any other type
     * throws ClassCastException.
     */
    fun getCurrentComments(cId: String): LiveData<List<DiscussComments>> =
        repository.getCurrentComments(cId) as LiveData<List<DiscussComments>>
    fun getLastSubmittedId(cId: String): Int = repository.getLastSubmittedId(cId)
    fun getPendingMessages(cId: String): MutableList<DiscussComments> = repository.getPendingMessages(cId)

    /**
     * Loading is posted before the result, but postValue keeps only the latest value not yet
     * delivered, so an observer may miss Loading when the result comes quickly, as when offline.
     */
    fun uploadFle(path: RequestBody, file: MultipartBody.Part) = viewModelScope.launch {
        uploadFile.postValue(Resource.Loading())
        uploadFile.postValue(request { repository.uploadFile(path, file) })
    }
    fun getUploadFile(): LiveData<Resource<MediaFileResponse>?> = uploadFile

    fun getImagesFiles() = viewModelScope.launch {
        // The file listing runs on the IO dispatcher. Pictures and videos share galleryMedia, so
        // whichever call finishes last sets the grid.
        galleryMedia.postValue(withContext(Dispatchers.IO) { repository.getImageFile().map { GalleryPics(it) } })
    }
    fun getVideoFiles() = viewModelScope.launch {
        galleryMedia.postValue(withContext(Dispatchers.IO) { repository.getVideoFiles().map { GalleryPics(it) } })
    }
    fun getGalleryMedia(): LiveData<List<GalleryPics>> = galleryMedia

    fun localUpsertComment(comment: DiscussComments) {
        // Each call replaces the stored job, so sendMassage waits only for the newest store.
        upsert = viewModelScope.launch { repository.localUpsertComment(comment) }
    }
    fun addCommentLocally(comment: DiscussComments) = viewModelScope.launch { repository.addCommentLocally(comment) }
    fun addCommentsLocally(comments: List<DiscussComments>) = viewModelScope.launch { repository.addCommentsLocally(comments) }
    fun deleteComment(comment: DiscussComments) = viewModelScope.launch { repository.deleteCommentLocally(comment) }
    fun deleteCommentById(cId: String, id: Int) = viewModelScope.launch { repository.deleteCommentById(cId, id) }
    /**
     * Runs on Dispatchers.IO, unlike the other local calls, which use viewModelScope's default
     * dispatcher.
     */
    fun deleteSystemCommentLocally(cId: String) = viewModelScope.launch(Dispatchers.IO) { repository.deleteSystemMessage() }
    fun deleteNotSyncedComments() = viewModelScope.launch { repository.deleteNotSyncedComments() }
    /**
     * Matches the local message by localId and records the serverId and date the server gave it.
     */
    fun deliveryLocalComment(serverId: Int, localId: Int, date: String) = viewModelScope.launch {
        repository.deliveryLocalComment(serverId, localId, date)
    }

    fun getSendComments(): LiveData<Resource<DiscussCommentResponse>?> = sendComments

    /** Sends a stored local message over the hub; its delivery comes back as "discussGetMessage". */
    suspend fun sendMassage(comment: DiscussComments, cId: String) {
        // When no store has been started, upsert is null and the send goes ahead at once.
        upsert?.join()
        val lastId = withContext(Dispatchers.IO) { repository.getLastSubmittedId(cId) }
        // A message with no reply sends reply id 0.
        repository.sendMessageInvoke(SignalRSendComment(comment.comment, cId, lastId, comment.reply?.id ?: 0, comment.id, comment.commentType, comment.eventData))
    }

    fun sendCommentsDynamically(url: String, text: RequestBody, tileId: RequestBody, lastId: RequestBody,
                                reply: RequestBody, queryParams: RequestBody) = viewModelScope.launch {
        // Same Loading-then-result order as the upload, with the same postValue coalescing.
        sendComments.postValue(Resource.Loading())
        sendComments.postValue(request { repository.addCommentDynamically(url, text, tileId, lastId, reply, queryParams) })
    }

    /**
     * The hub calls here start no coroutine, so they run on the caller's thread.
     */
    fun getOnlineMembersInvoke(cId: String) = repository.getOnlineMembersInvoke(cId)
    fun getOnlineMembers(cId: String): LiveData<List<OnlineMembers>> =
        repository.getOnlineMembers(cId) as LiveData<List<OnlineMembers>>
    fun addOnlineMembers(members: ArrayList<OnlineMembers>, cId: String) = viewModelScope.launch {
        repository.addListOfMembers(members, cId)
    }
    fun addOnlineMember(member: OnlineMembers) = viewModelScope.launch { repository.addOnlineMember(member) }
    fun deleteOnlineMemberByConnection(cId: String, id: String) = viewModelScope.launch {
        repository.deleteOnlineMemberByConnection(cId, id)
    }
    fun deleteAllOnlineMembers(cId: String) = viewModelScope.launch { repository.deleteAllOnlineMembers(cId) }

    /**
     * Passed straight to the repository, which sends the delete over the hub.
     */
    fun deleteMessageInvoke(id: Int) = repository.deleteMessageInvoke(id)
    fun requestDeleteMessageInvoke(id: Int) = repository.requestDeleteMessageInvoke(id)
    fun discussReconnectSignalR(param: GetDiffMessages) = repository.discussReconnectSignalR(param)
}
