package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

@Dao
interface DiscussDao {
    /**
     * Returns only the newest 20 rows of one thread, oldest first as the list shows them (its last
     * row is the newest); pending comments (negative ids, -1 the first) come after every confirmed one.
     */
    @Query("SELECT * FROM (SELECT * FROM DiscussComments WHERE commentId=:cId ORDER BY id DESC LIMIT 20 OFFSET 0) ORDER BY id < 0, ABS(id)")
    fun getCurrentComments(cId: String): LiveData<MutableList<DiscussComments>>

    /**
     * REPLACE overwrites any stored row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertListOfComments(comments: MutableList<DiscussComments>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertComment(comment: DiscussComments)

    @Delete
    suspend fun deleteComment(comment: DiscussComments)

    @Delete
    suspend fun deleteListOfComments(comments: MutableList<DiscussComments>)

    @Query("DELETE FROM DiscussComments WHERE commentId=:cId AND id=:id")
    suspend fun deleteCommentById(cId: String, id: Int)

    @Query("SELECT * FROM DiscussComments")
    fun getAllComments(): LiveData<MutableList<DiscussComments>>

    /**
     * Drops every row not confirmed by the server, including pending negative-id comments.
     */
    @Query("DELETE FROM DiscussComments WHERE sendOnServerSuccess=0")
    suspend fun deleteNotSyncedComments():Void?

    @Query("SELECT Count(*) FROM DiscussComments")
    suspend fun getForumsCount():Int

    @Query("SELECT * FROM DiscussComments WHERE id = :id LIMIT 1")
    fun getComment(id: Int): DiscussComments?

    @Query("SELECT MIN(id) FROM DiscussComments WHERE commentId = :cId")
    fun getSmallestId(cId: String): Int

    /**
     * Only positive, confirmed ids count, so a pending negative id is never taken as the last
     * submitted one.
     */
    @Query("SELECT MAX(id) FROM DiscussComments WHERE commentId =:cId AND id > 0 AND sendOnServerSuccess=1")
    fun getLastSubmittedId(cId: String):Int

    /**
     * Pending comments are the negative-id rows created by localUpsertComment.
     */
    @Query("SELECT * FROM DiscussComments WHERE commentId=:cId AND id < 0")
    fun getPendingMessages(cId: String):MutableList<DiscussComments>

    @Query("DELETE FROM DiscussComments WHERE userId = -1")
    fun deleteSystemMessage()

    /**
     * Matches on id alone, across all threads, and marks the row synced under its new id.
     */
    @Query("UPDATE DiscussComments SET sendOnServerSuccess=1,id = :id,date = :date  WHERE id =:oldId")
    suspend fun updateLocalComment(id: Int,oldId: Int,date:String)

    // Local (not yet sent) comments get negative ids below the current smallest one
    @Transaction
    suspend fun localUpsertComment(comment: DiscussComments): Int {
        // Pending ids count down from the smallest id in this thread.
        val currentId: Int = getSmallestId(comment.commentId)
        // Smallest id 0 or positive gives -1; smallest -3 gives -4.
        comment.id = if (currentId >= 0) {
            -1
        } else {
            currentId - 1
        }
        // Pending until deliveryComment marks it sent.
        comment.isSent = 0
        upsertComment(comment)
        // The caller keeps this id to pass later as oldId to deliveryComment.
        return comment.id
    }

    /**
     * Runs in one transaction, so the delete and the id swap are seen together or not at all.
     */
    @Transaction
    suspend fun deliveryComment(id: Int,oldId: Int,date:String){
        // A row already stored under the server id (e.g. fetched meanwhile) is removed before
        // the pending row is renamed.
        val comment = getComment(id)
        comment?.let { deleteComment(it) }
        updateLocalComment(id,oldId,date)
    }

}
