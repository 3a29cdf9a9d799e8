package org.welvoria.school.mvvm.data.models.remote.response.shop

/**
 * A product as the created invoice lists it: identity is Product.productId, price the price the
 * invoice charges for it.
 */
data class InvoiceResDetailProduct(
    var identity: Int = 0,
    var price: Long = 0
)
