/*
 * Holds the login record in login_info; getLoginInfo reads the first row it finds.
 */
package org.welvoria.school.model.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import org.welvoria.school.model.LoginInfo

@Dao
interface LoginInfoDao {
    @Query("SELECT * FROM login_info LIMIT 1")
    suspend fun getLoginInfo():LoginInfo

    /**
     * REPLACE overwrites an existing row that has the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLoginInfo(loginInfo: LoginInfo)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateLoginInfo(loginInfo: LoginInfo)
}
