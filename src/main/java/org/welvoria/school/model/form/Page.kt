/*
 * A form page for Gson: a title plus a nullable list of Field objects.
 */
package org.welvoria.school.model.form

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Page : Serializable {

    @SerializedName("fields")
    var fields: List<Field>? = null

    @SerializedName("title")
    var title: String = ""
}
