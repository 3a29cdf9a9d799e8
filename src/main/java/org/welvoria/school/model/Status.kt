package org.welvoria.school.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The status part of a server answer: result is compared against AppSchema's one, statusSubmit
 * and statusError, and -2 asks for a forced logout.
 */
class Status {
    @Expose
    @SerializedName("result")
    var result: Int? = null

    @Expose
    @SerializedName("msg")
    var msg: String? = null
}
