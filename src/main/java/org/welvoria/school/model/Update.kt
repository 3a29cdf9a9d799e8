package org.welvoria.school.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The version the server offers: a higher versionCode prompts an upgrade, forceUpgrade skips the
 * question, dbUpdate asks for a new base-data download.
 */
class Update : Serializable {
    @Expose
    @SerializedName("versionCode")
    var versionCode: Int = 0

    @Expose
    @SerializedName("forceUpgrade")
    var forceUpgrade: Boolean = false

    @Expose
    @SerializedName("dbUpdate")
    var dbUpdate: Boolean = false
}
