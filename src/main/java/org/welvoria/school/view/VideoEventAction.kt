/*
 * Opens a video page for a tile whose event data is a JSON object. Optional fields of that object
 * are read with defaults, packed into a FileEventData, serialized by Gson and wrapped in a
 * one-element JSON array. The tile is then rewritten in place as a file event that carries that
 * array. A history entry is added, and the tile and the URL are passed to a new VideoFragment in
 * its argument bundle.
 */
package org.welvoria.school.view

import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getFileNameFormUrl
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.model.eventDataModels.FileSource
import org.welvoria.school.view.fragment.content.VideoFragment

class VideoEventAction(
    private val activity: MainActivity,
    private val itemEvent: TileAdapterModel,
    private val eventDataJson: JsonObject,
    private val url: String
) : () -> Unit {

    override fun invoke() {
        // Orientation defaults to the schema's portrait value and must be non-null by the time
        // FileEventData is built.
        var orientation = AppSchema.getInstance().portrait
        if (eventDataJson.has("orientation"))
            orientation = eventDataJson.get("orientation").asString

        // Without a fileName field, the name comes from the URL, and it must be non-null for the
        // constructor call below.
        var fileName: String?
        if (eventDataJson.has("fileName"))
            fileName = eventDataJson.get("fileName").asString
        else
            fileName = getFileNameFormUrl(url)

        // Size, width and height are read as strings and then parsed, so both "1280" and 1280 give
        // 1280. A missing field leaves 0, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        var size = 0
        if (eventDataJson.has("size"))
            size = Integer.parseInt(eventDataJson.get("size").asString)

        var width = 0
        if (eventDataJson.has("width"))
            width = Integer.parseInt(eventDataJson.get("width").asString)

        var height = 0
        if (eventDataJson.has("height"))
            height = Integer.parseInt(eventDataJson.get("height").asString)

        var extension = ".mp4"
        if (eventDataJson.has("extension"))
            extension = eventDataJson.get("extension").asString

        var contentType = "ContentType:video/mp4"
        if (eventDataJson.has("contentType"))
            contentType = eventDataJson.get("contentType").asString

        val fileSource = FileSource.EXTERNAL

        val fileData = FileEventData(
            fileName!!,
            size,
            width,
            height,
            extension,
            contentType,
            url,
            orientation!!,
            fileSource
        )
        // The single file record is wrapped in an array, so the stored event data has the shape
        // [{...}] rather than a bare object.
        val arrayData = JsonArray()
        arrayData.add(Gson().toJsonTree(fileData))

        activity.setHeaderTitle(itemEvent.title)
        AppSchema.getInstance().homeId = itemEvent.serverId.toString()
        MApp.dataParser.pageHistory!!.add(
            createTileForHistory(
                itemEvent.title,
                itemEvent.serverId
            )
        )
        // This changes event and eventData on the passed-in tile object itself, so every holder of
        // that reference now sees a file event carrying the array as a string.
        itemEvent.event = AppSchema.getInstance().file
        itemEvent.eventData = "$arrayData"
        val bundle = Bundle()
        // The tile is put in the bundle after the rewrite, so the fragment receives the file event
        // rather than the original video event.
        bundle.putSerializable("tileData", itemEvent)
        bundle.putString("videoUrl", url)
        val videoFragment = VideoFragment()
        videoFragment.arguments = bundle
        activity.fragNavController.pushFragmentSaveCurrent(videoFragment)
    }
}
