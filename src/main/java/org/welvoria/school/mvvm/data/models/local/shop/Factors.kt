package org.welvoria.school.mvvm.data.models.local.shop

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One invoice in the factors list: its title, number, amount and whether it is paid.
 */
@Entity(tableName = "Factors")
data class Factors(
    var title: String,
    @PrimaryKey var factorNumber: String,
    var price: String,
    var isPaid: Boolean
)
