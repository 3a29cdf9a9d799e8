/*
 * Passes insert-or-update and delete requests for Factors straight to the factors DAO of
 * ShopDatabase. Each one is a suspend function, so callers must run it inside a coroutine.
 */
package org.welvoria.school.mvvm.ui.fragment.shop.factors

import org.welvoria.school.mvvm.data.models.db.shop.ShopDatabase
import org.welvoria.school.mvvm.data.models.local.shop.Factors

class ShoppingFactorsRepository(val db: ShopDatabase) {

    suspend fun upsertFactor(factors: Factors) = db.getFactorsDao().upsertFactor(factors)

    suspend fun upsertFactors(factors: List<Factors>) = db.getFactorsDao().upsertFactors(factors)

    suspend fun deleteFactor(factors: Factors) = db.getFactorsDao().deleteFactor(factors)

    suspend fun deleteFactors(factors: Factors) = db.getFactorsDao().deleteFactors(factors)

    /**
     * This is a getter, so each read builds a new six-item list from fixed values rather than
     * querying db.
     */
    val allFactors: List<Factors>
        get() = listOf (
            Factors("sadasddasd","5514545454","25",true),
            Factors("sadasddasd", "5514545454", "25",true),
            Factors("sadasddasd", "5514545454", "25",true),
            Factors("sadasddasd", "5514545454", "25",true),
            Factors("sadasddasd", "5514545454", "25",true),
            Factors("sadasddasd", "5514545454", "25",true),
        )

}
