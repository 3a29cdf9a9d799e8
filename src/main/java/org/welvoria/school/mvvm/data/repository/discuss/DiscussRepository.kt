/*
 * Data access for discussion forums over three channels with no state of its own. SignalR
 * invocations on the shared socket handle live actions: setting the discuss position, asking for
 * missed messages and online members, and sending or deleting messages. Retrofit calls wrap their
 * arguments as text/plain bodies. DAO calls work on the discuss, online-members and profile
 * tables. updateLocalComment and deliveryLocalComment hand a new id, an old id and a date to the
 * discuss DAO. Two helpers also read image and video file paths from the device MediaStore.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.mvvm.data.repository.discuss

import android.annotation.SuppressLint
import android.database.Cursor
import android.provider.MediaStore
import android.util.Log
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers
import org.welvoria.school.mvvm.data.models.local.discusscomment.SignalRSendComment
import org.welvoria.school.mvvm.data.models.remote.response.discusscomment.DiscussCommentResponse
import org.welvoria.school.mvvm.ui.fragment.discuss.GetDiffMessages
import retrofit2.Response

class DiscussRepository(
    val db: AppDatabase
) {

    /**
     * Registers the DISCUSS position value paired with cId through setSignalPosition rather than
     * invokeMethod.
     */
    fun discussSetPosition(cId: Int) =
        SignalRWebSocket.instance(MApp.applicationContext())
            .setSignalPosition(SignalRSetPosition(SignalRPositions.DISCUSS.value, cId))

    fun discussReconnectSignalR(param: GetDiffMessages) =
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.GET_DIFF_MESSAGES.value, param)

    /**
     * id must be a decimal integer string: "12" sends 12, while "abc" makes toInt throw
     * NumberFormatException before anything is invoked.
     */
    fun getOnlineMembersInvoke(id: String) =
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.ASK_ONLINE_MEMBERS.value, id.toInt())

    /**
     * This and requestDeleteMessageInvoke differ only in the method name sent; both pass the
     * message id as an Int.
     */
    fun deleteMessageInvoke(id: Int) =
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.DELETE_MESSAGE.value, id)

    fun requestDeleteMessageInvoke(id: Int) =
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.REQUEST_DELETE_MESSAGE.value, id)

    fun sendMessageInvoke(param: SignalRSendComment) =
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.SEND_MESSAGE.value, param)

    fun getPendingMessages(cId: String) = db.discussDao.getPendingMessages(cId)

    /**
     * The order is swapped relative to the parameters: commentId goes first, then lastItemId as
     * its decimal string, e.g. 57 becomes "57".
     */
    suspend fun getForums(lastItemId: Int, commentId: String) =
        RetrofitInstance.api.getForums(
            RequestBody.create(MediaType.parse("text/plain"), commentId),
            RequestBody.create(MediaType.parse("text/plain"), lastItemId.toString())
        )

    suspend fun addComment(comment: String, commentId: String, lastId: Int, reply: Int, localId: Int): Response<DiscussCommentResponse> {
        // Logs localId at error level before sending. lastId, reply and localId then travel as
        // decimal strings, so reply 0 is sent as "0".
        Log.e("localId", localId.toString())
        return RetrofitInstance.api.sendMessageForum(
            RequestBody.create(MediaType.parse("text/plain"), comment),
            RequestBody.create(MediaType.parse("text/plain"), commentId),
            RequestBody.create(MediaType.parse("text/plain"), lastId.toString()),
            RequestBody.create(MediaType.parse("text/plain"), reply.toString()),
            RequestBody.create(MediaType.parse("text/plain"), localId.toString())
        )
    }

    suspend fun updateLocalComment(newId: Int, oldId: Int, date: String) =
        db.discussDao.updateLocalComment(newId, oldId, date)

    suspend fun deliveryLocalComment(newId: Int, oldId: Int, date: String) =
        db.discussDao.deliveryComment(newId, oldId, date)

    /**
     * Unlike addComment, the caller supplies the URL and builds every body itself, and both are
     * passed through unchanged.
     */
    suspend fun addCommentDynamically(
        url: String, text: RequestBody, tileId: RequestBody, lastId: RequestBody,
        reply: RequestBody, queryParams: RequestBody
    ) =
        RetrofitInstance.api.addForumDetailsDynamic(
            url, text, tileId, lastId, reply, queryParams
        )

    suspend fun addCommentLocally(comment: DiscussComments) = db.discussDao.upsertComment(comment)

    /**
     * toMutableList hands the DAO a fresh mutable copy, so the caller's list is never passed on or
     * changed.
     */
    suspend fun addCommentsLocally(comments: List<DiscussComments>) =
        db.discussDao.upsertListOfComments(comments.toMutableList())

    suspend fun deleteSystemMessage() = db.discussDao.deleteSystemMessage()

    suspend fun deleteCommentLocally(comment: DiscussComments) = db.discussDao.deleteComment(comment)

    suspend fun deleteCommentsLocally(comments: List<DiscussComments>) =
        db.discussDao.deleteListOfComments(comments.toMutableList())

    suspend fun localUpsertComment(comment: DiscussComments) =
        db.discussDao.localUpsertComment(comment)

    fun getAllComments() = db.discussDao.getAllComments()

    fun getCurrentComments(sId: String) = db.discussDao.getCurrentComments(sId)

    fun getSmallestId(id: String) = db.discussDao.getSmallestId(id)

    fun getLastSubmittedId(id: String) = db.discussDao.getLastSubmittedId(id)

    suspend fun deleteNotSyncedComments() = db.discussDao.deleteNotSyncedComments()

    suspend fun getForumsCount() = db.discussDao.getForumsCount()

    suspend fun addOnlineMember(member: OnlineMembers) = db.onlineMembersDao.upsertMember(member)

    /**
     * The cId goes with the member list so the DAO can scope the update to that conversation.
     */
    suspend fun addListOfMembers(members: List<OnlineMembers>, cId: String) =
        db.onlineMembersDao.updateListOfUser(members.toMutableList(), cId)

    suspend fun deleteOnlineMember(member: OnlineMembers) = db.onlineMembersDao.deleteMember(member)

    suspend fun deleteOnlineMemberByConnection(
        cId: String,
        id: String
    ) = db.onlineMembersDao.deleteOnlineMemberByConnection(
        cId, id
    )

    fun getOnlineMembers(cId: String) = db.onlineMembersDao.getAllOnlineMembers(cId)

    suspend fun deleteAllOnlineMembers(cId: String) =
        db.onlineMembersDao.deleteAllOnlineMembers(cId)

    suspend fun deleteCommentById(cId: String, id: Int) =
        db.discussDao.deleteCommentById(cId, id)

    /**
     * The cursor is closed after reading, at the end of the method.
     */
    @SuppressLint("Recycle")
    fun getImageFile(): ArrayList<String> {
        val listOfAllImages = ArrayList<String>()
        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN
        )
        // No selection filter is applied, so every external image row is returned, with higher _ID
        // values first.
        val cursor: Cursor? = MApp.applicationContext().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Images.ImageColumns._ID + " DESC"
        )
        // A null cursor from the resolver yields an empty list rather than an exception.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Only the DATA column, the file path, is collected; its index is looked up again
                // on every row.
                listOfAllImages.add(
                    cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    )
                )
            }
        }
        cursor?.close()
        return listOfAllImages
    }

    @SuppressLint("Recycle")
    fun getVideoFiles(): ArrayList<String> {
        val listOfAllVideos = ArrayList<String>()
        val projection = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN
        )
        // Unlike images, videos are ordered by DATE_TAKEN descending.
        val cursor: Cursor? = MApp.applicationContext().contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            null,
            null,
            MediaStore.Video.Media.DATE_TAKEN + " DESC"
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The Images DATA constant is used here; Images and Video both take DATA from the
                // same MediaColumns definition, so it names the same column.
                listOfAllVideos.add(
                    cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                    )
                )
            }
        }
        cursor?.close()
        return listOfAllVideos
    }

    suspend fun getProfileInfo() = db.profileDao.getProfile()

    /**
     * The path body and multipart file part go to the upload call as given, with no wrapping here.
     */
    suspend fun uploadFile(path: RequestBody, file: MultipartBody.Part) =
        RetrofitInstance.api.uploadFile(path, file)
}
