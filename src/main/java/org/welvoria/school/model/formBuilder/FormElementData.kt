/*
 * Gson model of one form element: items and properties are nullable KeyValue lists, while type,
 * name and value stay plain strings defaulting to empty.
 */
package org.welvoria.school.model.formBuilder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FormElementData : Serializable {
    @Expose
    @SerializedName("items")
    var items: List<KeyValue>? = null

    @Expose
    @SerializedName("properties")
    var properties: List<KeyValue>? = null

    /**
     * Unlike Field, the type here is a raw String, not FieldTypeEnum.
     */
    @Expose
    @SerializedName("type")
    var fieldType: String = ""

    @Expose
    @SerializedName("name")
    var fieldName: String = ""

    @Expose
    @SerializedName("value")
    var fieldValue: String = ""
}
