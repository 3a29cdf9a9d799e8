/*
 * Resets a roulette card after an item is chosen. It hides the chosen item's like icon, empties
 * the MoreAdapter stored in AppSchema under the card's serverId and refills it from AppSchema's
 * cached data.
 */
package org.welvoria.school.controller.adapter.home

import android.content.Context
import android.view.View
import com.werb.library.MoreAdapter
import ir.hamiResane.lib.AppSchema

class RollAdapterReloader(val outer: RollItemBindScope) : (Context) -> Unit {
    override fun invoke(receiver: Context) {

        // The like map must already hold an icon for this item's id, or the !! throws.
        outer.outer.rollLikeMap!![outer.outer.rollItem.id]!!.visibility = View.GONE

        val id = outer.outer.outer.outer.data.serverId
        val rAdapter =
            AppSchema.instance.rollAdapter[id] as MoreAdapter

        // Reload the roll list from its cached data
        rAdapter.list.clear()

        // With no cached data for this id, the list stays empty.
        if (AppSchema.instance.rollAdapterData[id] != null) {
            rAdapter.loadData(
                AppSchema.instance.rollAdapterData[id]!!
            )
        }
    }
}
