/*
 * Lists the thirteen field types that Field.filedType can hold, TextField by default.
 */
package org.welvoria.school.model.form

enum class FieldTypeEnum {
    TextField,
    InputTextField,
    SingleSelectField,
    MultiSelectField,
    FileField,
    DateField,
    TimeField,
    DividerField ,
    RangeField,
    MapField,
    MailField,
    MobileField,
    PassField
}
