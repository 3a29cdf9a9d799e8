/*
 * Binds a stored tile as a search result row: its title is shown, and a tap anywhere on the row
 * hands the tile to UIController, which routes it like a tile click.
 */
package org.welvoria.school.controller.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.werb.library.MoreViewHolder
import org.welvoria.school.R
import org.welvoria.school.model.FullTiles

/**
 * One search result: the tile's title; a tap opens the tile.
 */
class SearchAdp(override val containerView: View) : MoreViewHolder<FullTiles>(containerView) {
    override fun bindData(data: FullTiles, payloads: List<Any>) {
        containerView.findViewById<TextView>(R.id.tv_search_title).text = data.title
        containerView.findViewById<LinearLayout>(R.id.ll_search_item).setOnClickListener {
            UIController().showStudyMain(it.context, data)
        }
    }
}
