package org.welvoria.school.model.eventDataModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of a "Fragment" tile's eventData: the name of the screen to open.
 */
class FragmentEventData {
    @Expose
    @SerializedName("frgName")
    var frgName: String = ""
}
