package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A drawer menu row from the sync's "menus" (Gson) stored in the Drawer table.
 */
@Entity(tableName = "Drawer")
class Drawer {
    @PrimaryKey
    var id: Int = 0
    var title: String? = ""
    var description: String? = ""
    var pic: String? = ""
    var version: Int = 0
    var published: Int = 0
    var actionType: Int = 0
    var event: String? = ""
    var eventData: String? = ""
}
