package org.welvoria.school.model.themeBuilder

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cell of a template row (the sync's "childes"): what it shows (type, name and value), where
 * and how, and the event its tap fires.
 */
@Entity(tableName = "TemplateChildes")
class TemplateChildes {
    @PrimaryKey
    var id: Int = 0
    var rowId: Int = 0
    var type: String = ""
    var title: String? = ""
    var name: String? = ""
    var value: String = ""
    var event: String = ""
    var eventData: String = ""
    var templateData: String? = ""
    var width: Int = 0
    var height: Int = 0
    var marginLeft: Int = 0
    var marginTop: Int = 0
    var color: String = ""
    var fontFamily: String = ""
    var fontSize: Int = 0
    var align: String = ""
    var showMode: String = ""
    var isUnderBg: Boolean = false
    var serverId: Int = 0
    var keyReference: String? = ""
}
