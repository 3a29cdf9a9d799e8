/*
 * Comment data access over three channels with no state of its own. Retrofit calls fetch or post
 * comments, with each argument wrapped as a text/plain body. DAO calls work on the local comments
 * and external-file info tables. SignalR invocations on the shared socket instance ask for or send
 * comments. Each method uses one channel directly, and any ordering between them is left to the
 * caller.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.mvvm.data.repository.comment

import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.model.signalr.SignalMethods
import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.local.commnet.Comments

class CommentRepository(
    val db: AppDatabase
) {
    /**
     * exFileMode picks the external-file endpoint instead of the regular comments endpoint; both
     * receive the same id wrapped as a plain-text body.
     */
    suspend fun getComments(commentId: String, exFileMode: Boolean = false) =
        if (exFileMode)
            RetrofitInstance.api.getExternalFileComment(
                RequestBody.create(MediaType.parse("text/plain"), commentId)
            )
        else
            RetrofitInstance.api.getComments(
                RequestBody.create(MediaType.parse("text/plain"), commentId)
            )


    suspend fun addComment(id: String, comment: String) =
        RetrofitInstance.api.addComment(
            RequestBody.create(MediaType.parse("text/plain"), id),
            RequestBody.create(MediaType.parse("text/plain"), comment)
        )

    suspend fun addCommentLocally(comment: Comments) = db.commentsDao.upsertComment(comment)

    suspend fun addCommentsLocally(comments: List<Comments>) =
        db.commentsDao.upsertListOfComments(comments)

    suspend fun deleteCommentLocally(comment: Comments) = db.commentsDao.deleteComment(comment)

    suspend fun deleteCommentsLocally(comments: List<Comments>) =
        db.commentsDao.deleteListOfComments(comments)

    fun getAllComments() = db.commentsDao.getAllComments()

    fun getCurrentComments(sId: String) = db.commentsDao.getCurrentComments(sId)

    suspend fun addExFileComment(id: String, comment: String) =
        RetrofitInstance.api.addExFileComment(
            RequestBody.create(MediaType.parse("text/plain"), id),
            RequestBody.create(MediaType.parse("text/plain"), comment)
        )

    /**
     * Reads the stored info row, adds one to its comment count and writes the row back field by
     * field. For "42" the row with id 42 goes from, say, 3 comments to 4. For "abc" nothing
     * happens. Each !! throws NullPointerException if that stored field is null.
     */
    fun addCommentCountExFile(fileId: String) {
        // only numeric file ids have local info to update
        if (fileId.toIntOrNull() != null) {
            val exFileInfo = db.exFileInfoDao.getFileInfoById(fileId.toInt())
            exFileInfo.commentCount = exFileInfo.commentCount!! + 1
            db.exFileInfoDao.updateExFileInfo(
                exFileInfo.tileId!!,
                exFileInfo.commentCount!!,
                exFileInfo.viewedCount!!,
                exFileInfo.likeCount!!,
                exFileInfo.isLiked!!
            )
        }
    }

    /**
     * Returns nothing; whatever invokeMethod yields is discarded here.
     */
    fun signalGetAllComments(id: String) {
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.ASK_ALL_COMMENTS.value, id)
    }

    /**
     * The whole Comments object is passed as the invoke argument; how it is serialized is up to
     * the socket.
     */
    fun signalSendComment(comment: Comments) {
        SignalRWebSocket.instance(MApp.applicationContext())
            .invokeMethod(SignalMethods.SEND_COMMENT.value, comment)
    }
}
