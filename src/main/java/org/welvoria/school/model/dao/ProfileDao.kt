/*
 * Stores the user profile in ProfileTable; getProfile reads it back as the first row.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import org.welvoria.school.model.Profile

@Dao
interface ProfileDao {
    @Query("SELECT * FROM ProfileTable")
    fun findAll(): MutableList<Profile?>

    /**
     * Returns null when the table is empty.
     */
    @Query("SELECT * FROM ProfileTable LIMIT 1")
    suspend fun getProfile():Profile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDetails(profile: Profile?)

    @Delete
    fun deleteAppDetails(profile: Profile?)

    @Update
    fun updateAppDetails(profile: Profile?)

    /**
     * Delete matches on the primary key, so the stored profile is removed and the new one written
     * inside one transaction.
     */
    @Transaction
    fun insertAndUpdate(profile: Profile){
        deleteAppDetails(profile)
        insertDetails(profile)
    }

}
