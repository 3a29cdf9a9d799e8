package org.welvoria.school.model.themeBuilder

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of a theme-builder template (the sync's "rows").
 */
@Entity(tableName = "TemplateRows")
class TemplateRows {
    @PrimaryKey
    var id: Int = 0
    var templateId: Int = 0
}
