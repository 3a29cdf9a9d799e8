/*
 * Fills one message row from a Messages item: the text and date go straight into two text views,
 * and the avatar at pic is loaded into a circular image view.
 */
package org.welvoria.school.controller.adapter.message

import android.view.View
import android.widget.TextView

import com.werb.library.MoreViewHolder

import ir.hamiResane.lib.view.CircleImageView

import org.welvoria.school.R
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.model.Messages

class MessageAdp( override val containerView: View) : MoreViewHolder<Messages>(containerView) {

    override fun bindData(data: Messages, payloads: List<Any>) {

        containerView.findViewById<TextView>(R.id.text_message_body).text = data.text
        containerView.findViewById<TextView>(R.id.text_message_time).text = data.date
        // Unlike the gallery row, no progress bar is passed to loadImage here.
        containerView.findViewById<CircleImageView>(R.id.imv_message_avatar).loadImage(containerView.context,data.pic)

    }
}
