package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Query
import org.welvoria.school.model.TileDetails

@Dao
interface TileDetailsDao {

    @Query("SELECT * FROM TileDetails")
    fun findAll(): List<TileDetails>
}
