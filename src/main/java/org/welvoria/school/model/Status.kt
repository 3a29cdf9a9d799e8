package org.welvoria.school.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The status part of a server answer, compared against AppSchema's one, statusSubmit and
 * statusError.
 */
class Status {
    @Expose
    @SerializedName("result")
    var result: String? = null

    @Expose
    @SerializedName("msg")
    var msg: String? = null
}
