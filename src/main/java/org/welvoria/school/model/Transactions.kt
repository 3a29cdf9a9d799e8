package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A purchase of the user's (the "Transactions" array of a buy answer), stored in the Transactions
 * table.
 */
@Entity(tableName = "Transactions")
class Transactions {
    @PrimaryKey
    var id: Int = 0
    var tileId: Int = 0
    var dateTime: String = ""
}
