package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored notification row of the Notification table.
 */
@Entity(tableName = "Notification")
class Notification {
    @PrimaryKey
    var id: Int = 0
    var title: String? = ""
    var text: String? = ""
}
