/*
 * Holds one expertise title, which Gson reads from the key "title".
 */
package org.welvoria.school.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Expertises {
    @Expose
    @SerializedName("title")
    var title: String? = ""
}
