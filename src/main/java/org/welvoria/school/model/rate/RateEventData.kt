package org.welvoria.school.model.rate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A live-rate tile's eventData: the api the rate is read from.
 */
class RateEventData {
    @Expose
    @SerializedName("getAip")
    var getRateApi: String = ""
}
