/*
 * Toggles the toolbar between its search card and its notification icon, moving the soft keyboard
 * with it.
 */
package org.welvoria.school.controller.core

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import ir.hamiResane.lib.view.MEditText

/** Opens the toolbar's search box in place of the notification icon, or closes it again. */
object SearchViewUtils {

    fun handleToolBar(context: Context, searchCard: CardView, searchText: MEditText, notificationIcon: AppCompatImageView) {
        val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Closing clears the query and hides the keyboard before the card goes, so no text or
        // keyboard is left over for the next opening.
        if (searchCard.visibility == View.VISIBLE) {
            searchText.text?.clear()
            keyboard.hideSoftInputFromWindow(searchText.windowToken, 0)
            searchCard.visibility = View.GONE
            notificationIcon.visibility = View.VISIBLE
        } else {
            searchCard.visibility = View.VISIBLE
            notificationIcon.visibility = View.GONE
            // Focus is requested first because showSoftInput acts on the focused view.
            searchText.requestFocus()
            keyboard.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
