/*
 * Binds one FullTiles item into a bookmark tile row. Its title goes into the text view, and its
 * cover URL is loaded into the rounded image with the row's progress bar passed along. A tap on
 * the row's container opens the study screen for that item.
 */
package org.welvoria.school.controller.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.makeramen.roundedimageview.RoundedImageView
import com.werb.library.MoreViewHolder
import ir.hamiResane.lib.view.MTextView
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.FullTiles

class BookmarkTilesAdp(override val containerView: View) : MoreViewHolder<FullTiles>(containerView) {
    override fun bindData(data: FullTiles, payloads: List<Any>) {
        containerView.findViewById<MTextView>(R.id.tv_book_tile_title).text = data.title
        containerView.findViewById<RoundedImageView>(R.id.imv_book_tile_image).loadImage(MApp.applicationContext(), data.coverUrl, containerView.findViewById<ProgressBar>(R.id.pv_loading_book))
        // Setting a new listener on each bind replaces the earlier one, so a recycled holder opens
        // the item it now shows.
        containerView.findViewById<LinearLayout>(R.id.ll_single_question_parent).setOnClickListener {
            UIController().showStudyMain(it.context, data)
        }
    }

}
