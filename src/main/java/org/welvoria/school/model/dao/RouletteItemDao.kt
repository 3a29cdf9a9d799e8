/*
 * Caches roulette items, listed by itemPercent from highest down. The items are refreshed by a
 * delete and an insert in one transaction.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.roll.RouletteItem

@Dao
interface RouletteItemDao {
    @Query("SELECT * FROM roulette_items_table ORDER BY itemPercent DESC")
    suspend fun getAllRouletteItems(): MutableList<RouletteItem>?

    @Query("SELECT * FROM roulette_items_table WHERE rouletteId = :id ORDER BY itemPercent DESC")
    suspend fun getRouletteImageItems(id: Int): MutableList<RouletteItem>?

    @Query("SELECT * FROM roulette_items_table WHERE rouletteId = :id ORDER BY itemPercent DESC LIMIT 1 ")
    suspend fun getRouletteItems(id:Int): RouletteItem?

    @Query("UPDATE roulette_items_table SET itemSelected = 1 WHERE rouletteId=:id")
    fun selectRouletteItem(id:Int)

    /**
     * IGNORE keeps a stored row when a new item has the same key, so clashing items are skipped
     * silently.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRouletteItems(items: MutableList<RouletteItem>)

    /**
     * Rows with rouletteId 0 survive this delete, and the IGNORE insert drops any new item that
     * clashes with them.
     */
    @Query("DELETE FROM roulette_items_table WHERE rouletteId != 0")
    fun deleteAllRouletteItems()

    @Transaction
    suspend fun deleteAndInsertRouletteItems(items: MutableList<RouletteItem>){
        deleteAllRouletteItems()
        items.let { insertRouletteItems(it) }
    }

}
