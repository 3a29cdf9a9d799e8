/*
 * Room access to stored invoices (Factors). Inserts replace any row with the same factorNumber,
 * and deletes match rows by that primary key.
 */
package org.welvoria.school.mvvm.data.models.db.shop

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import org.welvoria.school.mvvm.data.models.local.shop.Factors

@Dao
interface FactorsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFactor(factors: Factors)

    /**
     * Replaces each listed row whose factorNumber already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFactors(factors: List<Factors>)

    @Delete
    suspend fun deleteFactor(factors: Factors)

    @Delete
    suspend fun deleteFactors(factors: Factors)
}
