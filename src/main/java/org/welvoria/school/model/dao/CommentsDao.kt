/*
 * Gives Room access to comments grouped by cId: live lists for the UI, lookups by messageStatus,
 * and the lifecycle of a comment written locally. localUpsertComment first stores a new comment
 * under a negative id. When the server confirms it, deliveryComment clears any row already at the
 * server id and renames the local row to that id. The rename also writes that id into serverId and
 * sets the new date.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import org.welvoria.school.mvvm.data.models.local.commnet.Comments

@Dao
interface CommentsDao {


    @Query("select  * from `Comments` where cId=:cId order by id desc")
    fun getCurrentComments(cId: String): LiveData<List<Comments>>


    @Query("select  * from `Comments` order by id ASC")
    fun getAllComments(): LiveData<List<Comments>>

    /**
     * Gives the newest id with messageStatus 0 for the cId; for a plain Int result Room returns 0
     * when no row matches.
     */
    @Query("select id from `Comments` where messageStatus==0 and cId=:cId order by id desc LIMIT 1")
    fun getLastSubmittedId(cId: String): Int

    /**
     * Returns the comment stored under this id, or null when none exists.
     */
    @Query("select  * from `Comments` where id=:id")
    fun getComment(id: Int): Comments?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertComment(comment: Comments)


    /**
     * Returns comments with messageStatus 3 for this cId, oldest date first.
     */
    @Query("select * from `Comments` where messageStatus=3 and cId=:cId order by date asc ")
    fun getPendingMessages(cId: String): List<Comments>

    /**
     * With no comments for the cId, the Int result is 0.
     */
    @Query("select id from `Comments` where cId=:cId order by id asc LIMIT 1")
    fun getSmallestId(cId: String): Int


    /**
     * The same :id value is written to both id and serverId.
     */
    @Query("update Comments set id=:id,date=:date,serverId=:id where id=:oldId")
    suspend fun updateLocalComment(id: Int, oldId: Int, date: String)

    @Delete
    suspend fun deleteComment(comment: Comments)


    @Query("delete from `Comments` where cId=:cId and id=:id")
    suspend fun deleteCommentById(cId: String, id: Int)

    /**
     * Deletes matching rows in every cId, not just one conversation.
     */
    @Query("delete from `Comments` where messageStatus=0")
    fun deleteSystemMessage()

    /**
     * Removes every comment whose messageStatus is not 1, across all cIds.
     */
    @Query("delete from `Comments` where messageStatus!=1")
    suspend fun deleteNotSyncedComments(): Void


    // Local comments get negative ids until the server assigns a real one
    @Transaction
    suspend fun localUpsertComment(comment: Comments): Int {
        // getSmallestId returns the smallest id for this cId. If it is zero or above, the new
        // comment gets -1. Otherwise it gets one below, e.g. -3 gives -4.
        val smallestId = getSmallestId(comment.commentId)
        // An empty conversation also lands here, because getSmallestId returns 0, so its first
        // local comment gets -1.
        if (smallestId >= 0)
            comment.id = -1
        else
            comment.id = smallestId - 1
        upsertComment(comment)
        return comment.id
    }



    @Transaction
    suspend fun deliveryComment(id: Int, oldId: Int, date: String) {
        // Removes any row already stored under the server id before oldId is renamed to it, so the
        // renamed local comment is the only row left with that id.
        val command = getComment(id)
        if (command!=null)
            deleteComment(command)
        updateLocalComment(id, oldId, date)
    }



    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertListOfComments(comments: List<Comments>)

    @Delete
    suspend fun deleteListOfComments(comments: List<Comments>)
}
