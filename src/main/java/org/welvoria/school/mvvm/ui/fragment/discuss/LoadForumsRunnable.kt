/*
 * Posted as a Runnable so the forum list jumps to its newest row.
 */
package org.welvoria.school.mvvm.ui.fragment.discuss

import androidx.recyclerview.widget.RecyclerView
import org.welvoria.school.R

/** Scrolls the forum's list to its last row. */
class LoadForumsRunnable(private val observer: LoadForumsObserver) : Runnable {
    override fun run() {
        // Does nothing once the fragment's view is gone.
        val list = observer.fragment.view?.findViewById<RecyclerView>(R.id.rc_discuss_list) ?: return
        // An empty list is skipped, because itemCount - 1 would be -1.
        if (list.adapter!!.itemCount > 0) list.scrollToPosition(list.adapter!!.itemCount - 1)
    }
}
