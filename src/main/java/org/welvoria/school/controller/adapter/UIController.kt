package org.welvoria.school.controller.adapter

import android.content.Context
import com.google.gson.Gson
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel

/**
 * Opens a stored tile (a favourite, a bookmark or a search result) through the tile router.
 */
class UIController {
    fun showStudyMain(context: Context, tile: FullTiles) {
        // TileAdapterModel carries the FullTiles property names; only percentWidth is a number there.
        val json = Gson().toJsonTree(tile).asJsonObject.apply { remove("percentWidth") }
        eventClick(Gson().fromJson(json, TileAdapterModel::class.java))
    }
}
