/*
 * When invoked, empties the MoreAdapter, then loads one new tile per child of the parent tile,
 * each titled with the TemplateData's parentTileTitle, holding that child's children and described
 * as scrollVertical.
 */
package org.welvoria.school.controller.extention

import org.welvoria.school.model.themeBuilder.TemplateData

import android.content.Context
import com.werb.library.MoreAdapter
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.model.TileAdapterModel

class ChildTilesLoader(private val templateAdapter: MoreAdapter, val templateParentTile: TileAdapterModel,private val outer: TemplateData) :
    (Context) -> Unit {
    override fun invoke(it: Context) {
        templateAdapter.list.clear()
        templateAdapter.removeAllData()
        // A null child list throws here rather than loading nothing.
        templateParentTile.childs!!.toList().forEach {
            val hTile = TileAdapterModel()
            hTile.title = outer.parentTileTitle
            hTile.childs!!.addAll(it.childs!!)
            hTile.description = AppSchema.instance.scrollVertical
            templateAdapter.loadData(hTile)
        }
    }
}
