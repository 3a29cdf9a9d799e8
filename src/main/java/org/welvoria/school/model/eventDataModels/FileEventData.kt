package org.welvoria.school.model.eventDataModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of a file tile's eventData (a JSON array): the file name on the server, its size,
 * picture size, extension and content type; a video from a link also carries its url,
 * orientation and source.
 */
class FileEventData(
    @Expose @SerializedName("fileName") var fileName: String = "",
    @Expose @SerializedName("size") var size: Int = 0,
    @Expose @SerializedName("width") var width: Int = 0,
    @Expose @SerializedName("height") var height: Int = 0,
    @Expose @SerializedName("extension") var extension: String = "",
    @Expose @SerializedName("contentType") var contentType: String = "",
    @Expose @SerializedName("url") var url: String? = null,
    @Expose @SerializedName("orientation") var orientation: String? = null,
    @Expose @SerializedName("fileSource") var fileSource: FileSource? = null
)
