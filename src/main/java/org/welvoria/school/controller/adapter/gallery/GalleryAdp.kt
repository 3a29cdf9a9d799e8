/*
 * Binds one FullTiles item into a gallery row: the cover at coverUrl is loaded into the row's
 * image view, with the row's progress bar passed along to loadImage.
 */
package org.welvoria.school.controller.adapter.gallery

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.werb.library.MoreViewHolder

import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.FullTiles

class GalleryAdp(override val containerView: View) : MoreViewHolder<FullTiles>(containerView) {



    override fun bindData(data: FullTiles, payloads: List<Any>) {

          containerView.findViewById<ImageView>(R.id.imv_gallry_icon).loadImage(containerView.context,data.coverUrl, containerView.findViewById<ProgressBar>(R.id.pv_loading_gallry))
          // The image view is looked up again on every bind and registered with
          // addOnClickListener, so a recycled holder registers it again for each new tile.
          containerView.findViewById<ImageView>(R.id.imv_gallry_icon).let { addOnClickListener(it) }
    }
}
