/*
 * Reads the pending comments and the last submitted id for the current event. If there are pending
 * comments and that id is set, it passes them, with the id, to the view model's reconnect call.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

suspend fun syncUnsentMessages(
    fragment: DiscussFragment,
) {
    var unSendMessages: ArrayList<DiscussComments>? = null
    var lastItem = 0
    // The pending list and last submitted id are read on the IO dispatcher.
    withContext(Dispatchers.IO) {
        unSendMessages = fragment.discussViewModel.getPendingMessages(DiscussFragment.data.eventData) as ArrayList<DiscussComments>
        lastItem = fragment.discussViewModel.getLastSubmittedId(DiscussFragment.data.eventData)
    }
    // Nothing is sent when there are no pending comments or when the last submitted id is 0.
    if ((unSendMessages)?.isNotEmpty()!! && lastItem != 0) {
        fragment.discussViewModel.discussReconnectSignalR(GetDiffMessages(DiscussFragment.data.eventData.toInt(), lastItem, unSendMessages!!))
    }
}
