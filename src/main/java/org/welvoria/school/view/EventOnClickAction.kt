/*
 * Opens the page for a tapped tile as a callable action. It shows or hides the pre-roll video,
 * sets the header title and stores the tile's server id as the current home id. An id of "0"
 * empties the page history and pushes the home screen. Any other id records the tile in the page
 * history on the IO dispatcher, then pushes a home screen tagged with that id on the main thread.
 */
package org.welvoria.school.view

import android.text.TextUtils
import android.view.View
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getTileById
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.fragment.HomeFragment

class EventOnClickAction(
        val activity: MainActivity,
        val itemEvent: TileAdapterModel
) : () -> Unit {
    override fun invoke() {
        if (TextUtils.isEmpty(itemEvent.beforeVideo))
            activity.findViewById<View>(org.welvoria.school.R.id.bottom_sheet_video).visibility = View.GONE
        else
            activity.runBeforeVideo(itemEvent)

        activity.setHeaderTitle(itemEvent.title)
        AppSchema.getInstance().homeId = itemEvent.serverId.toString()
        if (AppSchema.getInstance().homeId == "0") {
            MApp.dataParser.pageHistory!!.clear()
            activity.fragNavController.pushFragment(HomeFragment.newInstance(activity.appDetails))

        } else
            GlobalScope.launch(Dispatchers.Main){
            withContext(Dispatchers.IO){
                if (MApp.dataParser.pageHistory != null) {
                    // If the lookup finds nothing or returns a zero server id, an entry built from
                    // the clicked item is appended with no duplicate check. A found tile is
                    // appended only when no history entry already has its server id; isInList
                    // stays true only in that case.
                    val fullModel = getTileById(itemEvent.serverId)
                    var isInList = true
                    if (fullModel == null || fullModel.serverId == 0) {
                        // Unknown tile: build a history entry from the clicked item
                        val historyEntry = FullTiles()
                        historyEntry.serverId = itemEvent.serverId
                        historyEntry.title = itemEvent.title
                        historyEntry.event = itemEvent.event
                        historyEntry.eventData = itemEvent.eventData
                        MApp.dataParser.pageHistory!!.add(historyEntry)
                    } else {
                        for (item in MApp.dataParser.pageHistory!!)
                            if (itemEvent.serverId == item.serverId)
                                isInList = false
                        if (isInList)
                            MApp.dataParser.pageHistory!!.add(fullModel)
                    }


                }
            }
            // withContext suspends until the history update finishes, so this push always comes
            // after it. For server id 42 the tag is "serverId42". If pageHistory is null, the
            // history step is skipped but the push still happens.
            activity.fragNavController.pushFragmentSaveCurrent(HomeFragment.newInstance(activity.appDetails),null,"serverId${itemEvent.serverId}")
        }


    }
}
