package org.welvoria.school.model.formBuilder

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A form field's value as the form builder keeps it, one row per form and field name; the value
 * being typed is kept apart from the saved one.
 */
@Entity(tableName = "formBuilderTable", primaryKeys = ["formId", "fieldName"])
class FormFieldData {
    var formId: Int = 0
    var fieldName: String = ""
    @ColumnInfo(name = "processedValue")
    var fieldValue: String = ""
    var tempFieldValue: String = ""
}
