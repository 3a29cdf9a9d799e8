// Replacement for the unserved com.werb.library MoreClickListener, written from the app's callers.
package com.werb.library.action

import android.view.MotionEvent
import android.view.View

/** Receives the clicks a row holder hands on with addOnClickListener. */
abstract class MoreClickListener {
    abstract fun onItemClick(view: View, position: Int)

    open fun onItemLongClick(view: View, position: Int): Boolean = false

    open fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean = false
}
