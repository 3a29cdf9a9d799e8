/*
 * Applies each new list of discussion comments to the fragment by submitting it to the adapter's
 * differ. It then either schedules a scroll to the end and clears the new-message bar, or shows
 * the bar with the pending count. It also records the last comment's id in the shared
 * DiscussFragment.lastItemId.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import org.welvoria.school.R
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

class LoadForumsObserver(val fragment: DiscussFragment) : Observer<List<DiscussComments>> {
    override fun onChanged(list: List<DiscussComments>) {
        fragment.adapter.differ.submitList(list)
        // An empty list gives -1.
        fragment.lastItemPosition = list.size - 1
        if (fragment.shouldGoToEnd) {
            // LoadForumsRunnable is posted to run 15 ms later rather than at once, after the
            // submit above.
            Handler().postDelayed(LoadForumsRunnable(this), 15)
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_new_message).visibility = View.GONE
            fragment.newMessagesCount = 0
        } else {
            fragment.view!!.findViewById<LinearLayout>(R.id.ll_new_message).visibility = View.VISIBLE
            // A count of zero hides the badge but leaves the bar itself visible.
            if (fragment.newMessagesCount != 0) {
                fragment.view!!.findViewById<TextView>(R.id.tv_new_message_count).visibility = View.VISIBLE
                fragment.view!!.findViewById<TextView>(R.id.tv_new_message_count).text =
                    fragment.newMessagesCount.toString()
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tv_new_message_count).visibility = View.GONE
            }
        }
        // An empty list leaves the previous lastItemId unchanged.
        if (list.isNotEmpty()) {
            DiscussFragment.lastItemId = list[list.size - 1].id
        }
    }
}
