/*
 * Turns a pdf tap into a file event. The tile's event and eventData are overwritten with a
 * one-element list holding FileEventData, named from the url and given the pdf extension, and the
 * tile is handed to eventClick.
 */
package org.welvoria.school.view

import com.google.gson.Gson

import ir.hamiResane.lib.AppSchema

import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.getFileNameFormUrl
import org.welvoria.school.model.eventDataModels.FileEventData

class PdfClickAction(private val owner: EventClickAction, private val url: String) : () -> Unit {
    override fun invoke() {
        val data = Gson().toJson(
            FileEventData(
                getFileNameFormUrl(url), 0, 0, 0, "",
                AppSchema.instance.pdfExtension
            )
        )
        val list = mutableListOf<String>()
        list.add(data)
        // This writes to the owner's shared tile, so its original event data is gone after the
        // tap.
        owner.itemEvent.event = AppSchema.instance.file
        owner.itemEvent.eventData = list.toString()
        eventClick(owner.itemEvent)
    }

}
