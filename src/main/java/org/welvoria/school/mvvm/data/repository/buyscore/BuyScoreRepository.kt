/*
 * Forwards score-product writes straight to the shop database's product DAO, with no caching or
 * checks of its own.
 */
package org.welvoria.school.mvvm.data.repository.buyscore

import org.welvoria.school.mvvm.data.models.db.shop.ShopDatabase
import org.welvoria.school.mvvm.data.models.local.shop.Product

class BuyScoreRepository(
    val shopDb: ShopDatabase
) {
    suspend fun deleteScoreProducts() =
        shopDb.productDao.deleteAllAccessAndTileProducts()

    suspend fun addScoreToProduct(scoreProduct: Product) =
        shopDb.productDao.addToShoppingList(scoreProduct)

    /**
     * Only count and price are written, matched by productId; other Product fields are not passed.
     */
    suspend fun updateScoreProductCount(scoreProduct: Product) =
        shopDb.productDao.updateScoreProduct(
            scoreProduct.productCount,
            scoreProduct.productPrice,
            scoreProduct.productId
        )
}
