package org.welvoria.school.mvvm.ui.fragment.discuss

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

suspend fun syncUnsentMessages(
    fragment: DiscussFragment,
    unSendMessages: Ref.ObjectRef<ArrayList<DiscussComments>?>,
    lastItem: Ref.IntRef,
) {
    // The pending list and last submitted id are read on the IO dispatcher and handed back through
    // the Ref holders, so the caller also sees them.
    withContext(Dispatchers.IO) {
        unSendMessages.element = fragment.discussViewModel.getPendingMessages(DiscussFragment.data.eventData) as ArrayList<DiscussComments>
        lastItem.element = fragment.discussViewModel.getLastSubmittedId(DiscussFragment.data.eventData)
    }
    // A resync request is sent only when pending messages exist and a nonzero last submitted id is
    // known.
    if ((unSendMessages.element)?.isNotEmpty()!! && lastItem.element != 0) {
        fragment.discussViewModel.discussReconnectSignalR(GetDiffMessages(DiscussFragment.data.eventData.toInt(), lastItem.element, unSendMessages.element!!))
    }
}
