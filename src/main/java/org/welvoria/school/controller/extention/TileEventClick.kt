package org.welvoria.school.controller.extention

import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.greenrobot.eventbus.EventBus

class TileEventClick(
    val item: TileAdapterModel
) : () -> Unit {
    override operator fun invoke() {
        // eventData must parse as an Int or parseInt throws NumberFormatException; "0" opens the home page.
        if (Integer.parseInt(item.eventData) == 0) {
            item.serverId = 0
            AppSchema.getInstance().homeId = "0"
            EventBus.getDefault()
                .post(Event(AppSchema.getInstance().getSimple(), item))
            return
        }
        // Resolve the linked tile from the database; open it if found, otherwise show the tile's own page
        GlobalScope.launch(Dispatchers.Main) {
            // The lookup runs on the IO dispatcher; eventClick and the post below run on Main.
            run {
                val tiles = withContext(Dispatchers.IO) {
                    MApp.getDatabase()!!.fullTilesDao.get(Integer.parseInt(item.eventData)) }
                if (tiles != null) {
                    // Copy the linked tile into item so that eventClick acts on the linked tile's
                    // event and eventData.
                    item.serverId = tiles.serverId
                    item.title = tiles.title
                    item.backgroundImage = tiles.backgroundImage
                    item.beforeVideo = tiles.beforeVideo
                    item.price = tiles.price
                    item.preReqId = tiles.preReqId
                    item.event = tiles.event
                    item.eventData = tiles.eventData
                    eventClick(item)
                } else {
                    // With no linked tile, homeId becomes the item's own serverId; a serverId of
                    // 12 gives "12".
                    AppSchema.getInstance().homeId = item.serverId.toString()
                    EventBus.getDefault().post(
                        Event(
                            AppSchema.getInstance().getSimple(),
                            item
                        )
                    )
                }
            }
        }
    }
}
