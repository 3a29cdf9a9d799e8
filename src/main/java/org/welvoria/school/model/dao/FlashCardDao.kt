/*
 * Stores flash cards as a set that is swapped whole: deleteAndInsertFlashCardItems clears the
 * table and inserts the new list inside one transaction.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.flashCard.FlashCardItem

@Dao
interface FlashCardDao {
    @Query("SELECT * FROM flash_cards_table")
    suspend fun getAllFlashCardItems(): MutableList<FlashCardItem>?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFlashCardItems(items: MutableList<FlashCardItem>)

    @Query("DELETE FROM flash_cards_table")
    fun deleteAllFlashCards()

    /**
     * Readers see either the old set or the new one, never the empty table between the two steps.
     */
    @Transaction
    suspend fun deleteAndInsertFlashCardItems(items: MutableList<FlashCardItem>){
        deleteAllFlashCards()
        items.let { insertFlashCardItems(it) }
    }

}
