/*
 * A Gson-mapped pair of id and value strings, both empty by default, used in FormElementData
 * lists.
 */
package org.welvoria.school.model.formBuilder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class KeyValue : Serializable {
    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("value")
    var value: String = ""
}
