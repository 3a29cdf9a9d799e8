/*
 * Room DAO for the stored app version. Reads return at most one row, and insertAppVersion
 * overwrites any row with the same primary key.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.welvoria.school.model.AppVersionEntity

@Dao
interface AppVersionDao {

    /**
     * Null until a version was stored.
     */
    @Query("SELECT * FROM AppVersionEntity LIMIT 1")
    fun getAppVersionFromDB(): AppVersionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAppVersion(appVersion: AppVersionEntity)
}
