/*
 * Tracks who is online in each discussion thread, keyed by commentId. Each thread has a LiveData
 * roster, and a thread's whole roster can be swapped in one transaction.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.mvvm.data.models.local.discusscomment.OnlineMembers

@Dao
interface OnlineMembersDao {
    @Query("SELECT * FROM OnlineMembers WHERE commentId=:cId")
    fun getAllOnlineMembers(cId: String): LiveData<MutableList<OnlineMembers>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertListOfMember(members: MutableList<OnlineMembers?>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMember(member: OnlineMembers?)

    @Delete
    suspend fun deleteMember(member: OnlineMembers?)

    @Delete
    suspend fun deleteListOfMembers(members: OnlineMembers?)

    @Query("DELETE FROM OnlineMembers WHERE connectionId =:id AND commentId =:cId")
    suspend fun deleteOnlineMemberByConnection(cId: String, id: String)

    /**
     * Clears the members of every thread, unlike the overload below, which takes a thread id.
     */
    @Query("DELETE FROM OnlineMembers")
    fun deleteAllOnlineMembers()

    @Query("DELETE FROM OnlineMembers WHERE commentId=:cId")
    suspend fun deleteAllOnlineMembers(cId: String)

    /**
     * The clear and the insert run in one transaction, so observers of getAllOnlineMembers see a
     * single change and never an empty roster in between.
     */
    @Transaction
    suspend fun updateListOfUser(members: MutableList<OnlineMembers?>, cId: String){
        deleteAllOnlineMembers(cId)
        upsertListOfMember(members)
    }
}
