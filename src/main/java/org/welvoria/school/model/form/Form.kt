package org.welvoria.school.model.form

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A form: its pages of fields.
 */
class Form : Serializable {

    @SerializedName("pages")
    var pages: List<Page>? = null
}
