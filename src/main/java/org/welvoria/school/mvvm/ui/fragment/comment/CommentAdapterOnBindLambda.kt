/*
 * Sets the comment avatar's background to the filled-circle drawable. It finds the avatar inside
 * anchor and loads the drawable from the holder item's context. It is run as a plain () -> Unit
 * lambda.
 */
package org.welvoria.school.mvvm.ui.fragment.comment

import android.view.View
import androidx.core.content.ContextCompat
import ir.hamiResane.lib.view.CircleImageView
import org.welvoria.school.R

class CommentAdapterOnBindLambda(

    private val anchor: View,
    private val adapter: CommentAdapter,
    private val position: Int,
    private val holder: CommentAdapter.ViewHolder

) : () -> Unit {

    override fun invoke() {
        val photo = anchor.findViewById(R.id.imv_message_avatar) as CircleImageView
        photo.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_avatar_circle_filled)
    }

}
