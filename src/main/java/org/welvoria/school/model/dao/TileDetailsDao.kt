/*
 * Room DAO for the TileDetails counters. findAll reads every row, and insertAll replaces rows
 * whose serverId already exists, so a refresh overwrites the stored counts.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.TileDetails

@Dao
interface TileDetailsDao {

    @Query("SELECT * FROM TileDetails")
    fun findAll(): List<TileDetails>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(details: List<TileDetails>)
}
