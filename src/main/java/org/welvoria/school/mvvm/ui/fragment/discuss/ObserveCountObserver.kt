/*
 * Reacts to each new count value. Zero triggers a full load from id 0 with scrolling to the end.
 * Any other value asks the view model to reconnect and fetch the messages after the last submitted
 * id for the current event.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.util.Log
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ObserveCountObserver(private val fragment: DiscussFragment) : Observer<Int?> {

    override fun onChanged(count: Int?) {
        Log.d("scrollState", "$count")
        // The IO block sets the id that the Main block then reads.
        var lastSubmittedId = 0
        if (count == 0) {
            fragment.shouldGoToEnd = true
            DiscussFragment.lastItemId = 0
            // lastItemId is reset before this call, so the load always starts from id 0.
            fragment.discussViewModel.getForums(DiscussFragment.lastItemId, DiscussFragment.data.eventData)
        } else {
            // A null count also reaches this branch, and shouldGoToEnd is cleared only after the
            // reconnect call returns.
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    lastSubmittedId = fragment.discussViewModel.getLastSubmittedId(DiscussFragment.data.eventData)
                }
                fragment.discussViewModel.discussReconnectSignalR(
                    GetDiffMessages(DiscussFragment.data.eventData.toInt(), lastSubmittedId)
                )
                fragment.shouldGoToEnd = false
            }

        }
    }
}
