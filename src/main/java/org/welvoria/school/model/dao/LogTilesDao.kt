package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.LogTiles

@Dao
interface LogTilesDao {

    @Query("SELECT * FROM LogTiles")
    fun findAll(): List<LogTiles>

    /**
     * REPLACE keeps one row per tile: a later log of the same tile overwrites the earlier one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAndUpdate(log: LogTiles)
}
