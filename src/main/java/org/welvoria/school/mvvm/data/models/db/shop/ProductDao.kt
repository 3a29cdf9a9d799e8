/*
 * Room access to the shopping cart's Product rows. Rows are grouped by productType, which holds a
 * ProductType.eName, so the type filters take those strings. After an invoice is created,
 * updateProducts writes each invoiced line's price and invoice code through updateInvoiceProduct.
 */
package org.welvoria.school.mvvm.data.models.db.shop

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.models.local.shop.ProductType
import org.welvoria.school.mvvm.data.models.remote.response.shop.InvoiceResDetailProduct

@Dao
interface ProductDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addToShoppingList(product: Product)

    @Update
    suspend fun updateProduct(product: Product)

    @Query("DELETE FROM Product WHERE id = :id")
    suspend fun deleteProduct(id: Int)

    @Query("DELETE FROM Product WHERE productType = :type")
    suspend fun deleteProductsOfType(type: String)

    /**
     * Clears tile and access-group lines in one transaction and leaves score lines, so either both
     * deletes apply or neither does.
     */
    @Transaction
    suspend fun deleteAllAccessAndTileProducts() {
        deleteProductsOfType(ProductType.TILE.eName)
        deleteProductsOfType(ProductType.ACCESS_GROUP.eName)
    }

    /**
     * Matches on productId rather than the auto id, so every row for that item gets the same count
     * and price.
     */
    @Query("UPDATE Product SET productCount = :count, productPrice = :price WHERE productId = :productId")
    suspend fun updateScoreProduct(count: Int, price: Long, productId: Int)

    @Query("SELECT * FROM Product WHERE productType = :type")
    suspend fun getShoppingProductList(type: String): List<Product>

    @Query("SELECT * FROM Product WHERE productType IN (:tileType, :accessType)")
    suspend fun getTileAccessShopList(tileType: String, accessType: String): List<Product>

    @Query("SELECT * FROM Product WHERE productType = :scoreType")
    suspend fun getScoreShopList(scoreType: String): List<Product>

    /**
     * Also keyed by productId, so a row changes only when the invoice's identity equals its
     * productId.
     */
    @Query("UPDATE Product SET productPrice = :price, invoiceCode = :invoiceCode WHERE productId = :productId")
    suspend fun updateInvoiceProduct(productId: Int, price: Long, invoiceCode: Int)

    /**
     * Stores the invoice's price and code in each cart line it lists.
     */
    @Transaction
    suspend fun updateProducts(products: List<InvoiceResDetailProduct>, invoiceCode: Int) {
        // A listed identity with no matching row updates nothing and raises no error.
        products.forEach { updateInvoiceProduct(it.identity, it.price, invoiceCode) }
    }
}
