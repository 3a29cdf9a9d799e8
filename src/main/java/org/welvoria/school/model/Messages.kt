package org.welvoria.school.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the "Messages" array that the message screen lists.
 */
class Messages {
    @Expose
    @SerializedName("text")
    var text: String? = ""

    @Expose
    @SerializedName("date")
    var date: String? = ""

    @Expose
    @SerializedName("pic")
    var pic: String? = ""
}
