/*
 * Binds one FullTiles item into a favourite tile row, in the same way as the bookmark tile but
 * with its own view ids. It sets the title text, loads the cover image with a progress bar, and
 * makes a tap open the study screen.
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

class FavTilesAdp(override val containerView: View) : MoreViewHolder<FullTiles>(containerView) {
    override fun bindData(data: FullTiles, payloads: List<Any>) {
        containerView.findViewById<MTextView>(R.id.tv_fav_book_tile_title).text = data.title
        containerView.findViewById<RoundedImageView>(R.id.imv_fav_book_tile_image).loadImage(MApp.applicationContext(),data.coverUrl,containerView.findViewById<ProgressBar>(R.id.pv_loading_fav_book))
        // Replaced on each bind, so after recycling the tap follows the item now shown.
        containerView.findViewById<LinearLayout>(R.id.ll_fav_book).setOnClickListener {
            UIController().showStudyMain(it.context,data)
        }
    }

}
