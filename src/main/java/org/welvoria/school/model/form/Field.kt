/*
 * Holds one form field as Gson reads or writes it, with JSON keys mapped to these properties;
 * Serializable lets it be passed whole.
 */
package org.welvoria.school.model.form

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Field : Serializable {

    @Expose
    @SerializedName("properties")
    var properties: Map<String, Any>? = null

    @Expose
    @SerializedName("required")
    var required: Boolean = false

    @Expose
    @SerializedName("label")
    var label: String = ""

    @Expose
    @SerializedName("name")
    var fieldName: String = ""

    /**
     * JSON "type" must equal a FieldTypeEnum constant name; when absent, TextField remains.
     */
    @Expose
    @SerializedName("type")
    var filedType: FieldTypeEnum = FieldTypeEnum.TextField


    @Expose
    @SerializedName("values")
    var values: String = ""
}
