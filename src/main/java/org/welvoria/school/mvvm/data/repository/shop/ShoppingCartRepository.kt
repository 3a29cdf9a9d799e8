/*
 * Keeps a shopping cart in a local database through its product DAO and turns it into an invoice
 * request for the server. Count changes mutate the Product the caller passes and then write it
 * back, so the caller's object and the stored row end up with the same count. getInvoiceDetails
 * reads the cart rows for one product type, maps each to an InvoiceDetail, and sends them with the
 * useScore flag to createInvoice. updateProducts hands the invoice's product details and an
 * invoice code to the DAO.
 */
package org.welvoria.school.mvvm.data.repository.shop

import org.welvoria.school.mvvm.data.api.RetrofitInstance
import org.welvoria.school.mvvm.data.models.db.shop.ShopDatabase
import org.welvoria.school.mvvm.data.models.local.receipt.DtlType
import org.welvoria.school.mvvm.data.models.local.receipt.InvoiceDetail
import org.welvoria.school.mvvm.data.models.local.receipt.PaymentType
import org.welvoria.school.mvvm.data.models.local.receipt.RequestInvoiceDetail
import org.welvoria.school.mvvm.data.models.local.shop.Product
import org.welvoria.school.mvvm.data.models.local.shop.ProductType
import org.welvoria.school.mvvm.data.models.remote.response.shop.InvoiceResDetailProduct
import org.welvoria.school.mvvm.data.models.remote.response.shop.InvoiceResDetailResponse

import retrofit2.Response

class ShoppingCartRepository(val shopDB: ShopDatabase) {

    /**
     * The empty default is passed to the DAO query as is, with no filtering done here.
     */
    suspend fun getShoppingList(productType: String = ""): List<Product> {

        return shopDB.getProductDao().getShoppingProductList(productType)
    }


    suspend fun deleteFromShoppingList(product: Product) {
        shopDB.getProductDao().deleteProduct(product.id)
    }

    suspend fun increaseProductCount(product: Product) {
        // The count is changed on the caller's instance before the write, so it stays changed even
        // if the update throws.
        product.productCount++
        shopDB.getProductDao().updateProduct(product)
    }

    suspend fun decreaseProductCount(product: Product) {
        // The count floors at zero: 0 becomes -1, is reset to 0, and the row is updated rather
        // than deleted.
        product.productCount--

        if (product.productCount <= 0) {
            product.productCount = 0
        }
        shopDB.getProductDao().updateProduct(product)
    }

    suspend fun getInvoiceDetails(productType: String, useScore: Boolean) : Response<InvoiceResDetailResponse> {

        val list = ArrayList<InvoiceDetail>()

        // A productType matching none of the three names leaves the list empty, and an invoice
        // request with no details is still sent.
        when (productType) {
            ProductType.TILE.eName -> {
                val products = shopDB.getProductDao().getShoppingProductList(productType)

                products.forEach { product ->
                    val detail = InvoiceDetail()

                    // Tile purchases always bill a count of 1, whatever productCount holds, with
                    // the price converted through toInt.
                    detail.count = 1
                    detail.id = product.tileId
                    detail.identity = product.productId

                    detail.paymentType = PaymentType.ONLINE.value
                    detail.addType = ProductType.TILE.value
                    detail.invoiceDtlType = DtlType.TILE.value
                    detail.price = product.productPrice.toInt()

                    list.add(detail)
                }
            }

            ProductType.ACCESS_GROUP.eName -> {
                // The query is given both the tile and access-group type names.
                val products = shopDB.getProductDao().getTileAccessShopList(
                    ProductType.TILE.eName,
                    ProductType.ACCESS_GROUP.eName
                )

                products.forEach { product ->
                    val detail = InvoiceDetail()
                    detail.count = 1
                    detail.id = product.tileId
                    detail.identity = product.productId
                    detail.paymentType = PaymentType.ONLINE.value
                    // Here addType comes from DtlType.TILE and invoiceDtlType from ProductType,
                    // the reverse of the enums used in the tile branch.
                    detail.addType = DtlType.TILE.value
                    detail.invoiceDtlType = ProductType.ACCESS_GROUP.value
                    detail.price = product.productPrice.toInt()

                    list.add(detail)
                }
            }

            ProductType.SCORE.eName -> {

                val products = shopDB.getProductDao().getScoreShopList(
                    ProductType.SCORE.eName
                )

                products.forEach { product ->
                    val detail = InvoiceDetail()
                    // Only score purchases use the stored productCount, so 3 score units of price
                    // 10 go out as count 3, price 10.
                    detail.count = product.productCount
                    detail.id = product.tileId
                    detail.identity = product.productId
                    detail.paymentType = PaymentType.ONLINE.value
                    detail.addType = DtlType.TILE.value
                    detail.invoiceDtlType = ProductType.SCORE.value
                    detail.price = product.productPrice.toInt()

                    list.add(detail)
                }
            }
        }

        // toList sends a read-only copy of the collected details.
        val detail = RequestInvoiceDetail(useScore, list.toList())
        return RetrofitInstance.api.createInvoice(
            detail
        )
    }

    suspend fun updateProducts(
        invoiceResDetailsProducts: List<InvoiceResDetailProduct>,
        invoiceCode: Int
    ) {

        shopDB.getProductDao().updateProducts(invoiceResDetailsProducts, invoiceCode)
    }

}
