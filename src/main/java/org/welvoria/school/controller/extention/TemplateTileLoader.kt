/*
 * Resets a MoreAdapter to hold just the template's parent tile, after giving that tile the no-data
 * cover, the scrollVertical description and, as eventData, the TemplateData fields serialized to
 * JSON with Gson.
 */
package org.welvoria.school.controller.extention

import android.content.Context
import com.google.gson.Gson
import com.werb.library.MoreAdapter
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.TemplateData

class TemplateTileLoader(
    private val templateAdapter: MoreAdapter,
    private val templateParentTile: TileAdapterModel,
    private val outer: TemplateData
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        templateAdapter.list.clear()
        templateAdapter.removeAllData()
        // The parent tile is changed in place, so the caller's own instance keeps the new cover,
        // description and eventData.
        templateParentTile.coverUrl = outer.templateNoDataCover
        templateParentTile.description = AppSchema.instance.scrollVertical
        val templateData = TemplateData(
            outer.themeEventData,
            outer.templateApi,
            outer.serverId,
            outer.parentTileTitle,
            outer.templateNoDataCover
        )
        val json = Gson().toJson(templateData)
        templateParentTile.eventData = json
        templateAdapter.loadData(templateParentTile)
    }
}
