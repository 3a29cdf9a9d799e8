package org.welvoria.school.model.rate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A live rate result: the rate and its title.
 */
class Rate {
    @Expose
    @SerializedName("rate")
    var rate: String? = ""

    @Expose
    @SerializedName("title")
    var title: String? = ""
}
