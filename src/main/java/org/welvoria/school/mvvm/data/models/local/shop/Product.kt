package org.welvoria.school.mvvm.data.models.local.shop

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A line of the shopping cart. productType holds a ProductType.eName; productId is the bought
 * item's id (tile, access group or score package), tileId the tile it was bought from.
 * invoiceCode is the invoice the line was sent in.
 */
@Entity(tableName = "Product")
data class Product(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var productId: Int = 0,
    var tileId: Int = 0,
    var productType: String = "",
    var productCount: Int = 1,
    var productPrice: Long = 0,
    var invoiceCode: Int = 0
)
