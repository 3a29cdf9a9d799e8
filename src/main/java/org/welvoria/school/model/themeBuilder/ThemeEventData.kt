package org.welvoria.school.model.themeBuilder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A template tile's eventData: the template to draw, and the api (with its method) that fills
 * it, or none for a template built from local data; scrollMode is a ScrollMode value.
 */
class ThemeEventData : Serializable {
    @Expose
    @SerializedName("api")
    val api: String? = null

    @Expose
    @SerializedName("method")
    val method: String? = null

    @Expose
    @SerializedName("templateId")
    val templateId: Int = 0

    @Expose
    @SerializedName("scrollMode")
    val scrollMode: String? = null

    @Expose
    @SerializedName("templateKey")
    val templateKey: String? = null
}
