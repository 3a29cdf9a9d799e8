/*
 * Gives Room access to the AccessGroups table: read all rows, insert with REPLACE, clear the
 * table, and two @Transaction helpers. One helper wipes the table and then reloads it. The other
 * marks each item selected and then inserts it.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import org.welvoria.school.model.AccessGroups

@Dao
interface AccessGroupDao {

    @Query("SELECT * FROM AccessGroups")
    suspend fun getAccessGroups(): List<AccessGroups>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAccessGroups(items: List<AccessGroups>)

    @Query("DELETE FROM AccessGroups")
    suspend fun deleteAccessGroups()

    @Transaction
    suspend fun deleteAndInsertAccess(items: List<AccessGroups>) {
        deleteAccessGroups()
        insertAccessGroups(items)
    }


    @Transaction
    suspend fun insertAndCheckAccessGroup(items: List<AccessGroups>) {
        // Each item is changed in memory before insertion; REPLACE then overwrites any stored row
        // with the same key, so its earlier values are lost.
        items.forEach { it.isSelected = 1 }
        insertAccessGroups(items)
    }


    @Query("SELECT * FROM AccessGroups where selected==1")
    suspend fun getSelectedAccess(): AccessGroups
}
