/*
 * Gives Room access to four data sets: notifications, drawer entries, the single settings row and
 * transactions. Each set has a read, an insert, a delete, and a @Transaction wrapper that deletes
 * and then inserts, so the replacement is applied as a whole or not at all.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

import org.welvoria.school.model.Drawer
import org.welvoria.school.model.Notification
import org.welvoria.school.model.Settings
import org.welvoria.school.model.Transactions

@Dao
interface AppDetailsDao {

    @Query("SELECT * FROM Notification")
    suspend fun getNotifications(): List<Notification>

    /**
     * IGNORE keeps the stored row when a key collides, unlike the REPLACE used for drawers,
     * settings and transactions. After deleteNotifications empties the table, a collision can only
     * come from two list entries with the same key, and the first one wins.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertNotifications(notificationList: List<Notification?>?)

    @Query("DELETE FROM Notification")
    fun deleteNotifications()

    @Transaction
    fun deleteAndInsertNotifications(notifications: List<Notification>) {
        deleteNotifications()
        insertNotifications(notifications)
    }

    @Query("SELECT * FROM Drawer")
    suspend fun getDrawers(): List<Drawer>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDrawers(drawer: List<Drawer>)

    @Query("DELETE FROM Drawer")
    fun deleteDrawers()

    @Transaction
    fun deleteAndInsertDrawers(drawers: List<Drawer>) {
        deleteDrawers()
        insertDrawers(drawers)
    }

    /**
     * Only the row with id 1 is read, so a Settings passed to deleteAndInsertSettings must carry
     * id 1 to be found again.
     */
    @Query("SELECT * FROM  `Settings` where id = 1")
    suspend fun getSettings(): Settings

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSetting(setting: Settings?)

    /**
     * Clears only id 1; rows with other ids stay in the table.
     */
    @Query("DELETE FROM  `Settings` where id = 1")
    fun deleteSettings()

    @Transaction
    fun deleteAndInsertSettings(setting: Settings) {
        deleteSettings()
        insertSetting(setting)
    }

    @Query("SELECT * FROM  `Transactions` ORDER BY dateTime ")
    fun findAllTransaction(): List<Transactions>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTransaction(app: List<Transactions>)

    @Query("DELETE FROM  `Transactions` ")
    fun deleteTransaction()

    @Transaction
    fun insertAndUpdateTranaction(app: List<Transactions>) {
        deleteTransaction()
        insertTransaction(app)
    }

}
