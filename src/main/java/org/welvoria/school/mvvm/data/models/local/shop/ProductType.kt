package org.welvoria.school.mvvm.data.models.local.shop

/**
 * What a cart product buys: eName is stored in Product.productType, value is sent in invoices.
 */
enum class ProductType(val eName: String, val value: Int) {
    TILE("Tile", 1),
    ACCESS_GROUP("AccessGroup", 2),
    SCORE("Score", 3)
}
