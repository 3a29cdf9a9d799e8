package org.welvoria.school.mvvm.data.models.local.receipt

/**
 * One line of api/CreateInvoice: id is the tile, identity the bought item (Product.productId).
 */
data class InvoiceDetail(
    var count: Int = 0,
    var id: Int = 0,
    var identity: Int = 0,
    var paymentType: Int = 0,
    var addType: Int = 0,
    var invoiceDtlType: Int = 0,
    var price: Int = 0
)
