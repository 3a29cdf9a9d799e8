/*
 * Routes a tile tap by the content type in its JSON event data. Video, audio and pdf each get
 * their own action through consume. Any other type is rewritten as a generic file event and passed
 * to eventClick.
 */
package org.welvoria.school.view

import com.google.gson.Gson
import com.google.gson.JsonObject

import ir.hamiResane.lib.AppSchema

import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getFileNameFormUrl
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.EventDataContentType
import org.welvoria.school.model.eventDataModels.FileEventData

class EventClickAction(
    val activity: MainActivity,
    val itemEvent: TileAdapterModel
) : () -> Unit {
    override fun invoke() {
        try {

            // The event data must be a JSON object with string url and type fields. Bad JSON or a
            // missing field throws, and the catch below ends the tap with no action.
            val obj: JsonObject = Gson().fromJson(itemEvent.eventData, JsonObject::class.java)
            val url = obj.get("url").asString
            val type = obj.get("type").asString

            if (type == EventDataContentType.video.name) {
                consume(VideoEventAction(activity, itemEvent, obj, url))
            } else if (type == EventDataContentType.audio.name) {
                consume(AudioClickAction(this, url))
            } else if (type == EventDataContentType.pdf.name) {
                consume(PdfClickAction(this, url))
            } else {
                // Fallback types get a FileEventData named from the url, with zero sizes and an
                // empty extension.
                val data = Gson().toJson(
                    FileEventData(
                        getFileNameFormUrl(url),
                        0, 0, 0, "", ""
                    )
                )
                val list = mutableListOf<String>()
                list.add(data)
                itemEvent.event = AppSchema.instance.file
                // The tile is changed in place: its event becomes the file event and its eventData
                // a one-element list printed as [json]. eventClick then handles it as a file
                // event.
                itemEvent.eventData = list.toString()
                eventClick(itemEvent)
            }
        } catch (e: Exception) {
        }
    }

}
