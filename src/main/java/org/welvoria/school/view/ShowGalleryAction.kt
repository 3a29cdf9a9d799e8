/*
 * Opens a tile as a gallery page. On the main thread it fetches the tile's children on the IO
 * dispatcher and sets the header, home id and tile details. It then records the tile in page
 * history and pushes a GalleryFragment built from the children.
 */
package org.welvoria.school.view

import android.util.Log

import ir.hamiResane.lib.AppSchema

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getTilesByParentId
import org.welvoria.school.controller.extention.transaction
import org.welvoria.school.controller.extention.setTilesDetails
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.fragment.content.gallery.GalleryFragment

class ShowGalleryAction(val activity: MainActivity, val itemEvent: TileAdapterModel) : () -> Unit {

    override fun invoke() {
        GlobalScope.launch(Dispatchers.Main) {
            val children = withContext(Dispatchers.IO) {
                getTilesByParentId(itemEvent.serverId)
            }
            Log.d("GalleryItem", itemEvent.serverId.toString())
            // Result is not used for the gallery page
            val subCategories = withContext(Dispatchers.IO) {
                transaction
            }
            activity.setHeaderTitle(itemEvent.title)
            // The server id is stored as text, so serverId 42 becomes home id "42".
            AppSchema.instance.setHomeId(itemEvent.serverId.toString())
            // the children's likes and comments (TileDetails) for the gallery pages
            setTilesDetails()
            // pageHistory must be non-null here. Otherwise the !! throws and the coroutine ends
            // before the fragment is pushed.
            MApp.dataParser.pageHistory!!.add(
                createTileForHistory(
                    itemEvent.title,
                    itemEvent.serverId
                )
            )
            // pushFragmentSaveCurrent keeps the current page on the navigation stack beneath the
            // gallery.
            activity.fragNavController.pushFragmentSaveCurrent(
                GalleryFragment.newInstance(children)
            )

            // The action bar state is set only after the push.
            activity.setActionBarState()
        }
    }
}
