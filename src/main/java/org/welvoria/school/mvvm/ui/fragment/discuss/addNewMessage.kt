/*
 * Fills a comment from an incoming message and stores it locally, playing a sound first when the
 * message asks for an alert.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.media.MediaPlayer
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

suspend fun addNewMessage(
    fragment: DiscussFragment,
    comment: DiscussComments,
    message: DiscussMessage,
) {
    comment.comment = message.msg
    // The id is one past the last submitted id for this event, for example 41 after 40.
    comment.id =
        fragment.discussViewModel.getLastSubmittedId(DiscussFragment.data.eventData) + 1
    comment.commentId = DiscussFragment.data.eventData
    comment.own = null

    if (message.alert) {
        // A failed sound is only logged, so the comment is still added.
        try {
            MediaPlayer.create(fragment.requireContext(), R.raw.msg_send).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        fragment.discussViewModel.addCommentLocally(comment)
    }
    else{
        fragment.discussViewModel.addCommentLocally(comment)
    }
}
