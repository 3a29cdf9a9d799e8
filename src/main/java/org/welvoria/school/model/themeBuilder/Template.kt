package org.welvoria.school.model.themeBuilder

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A theme-builder template from the sync's "template" array: its size (percent of the display
 * width), background and position mode.
 */
@Entity(tableName = "Template")
class Template {
    @PrimaryKey
    var id: Int = 0
    var width: Int = 100
    var height: Int = 0
    var bg: String = ""
    var positionMode: String = ""
}
