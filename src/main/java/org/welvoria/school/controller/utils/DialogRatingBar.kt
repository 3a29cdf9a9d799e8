package org.welvoria.school.controller.utils

import android.app.AlertDialog
import android.content.Context
import android.widget.RatingBar
import org.welvoria.school.R

/** A dialog asking for a star rating of the titled content; the chosen rating goes to the listener. */
class DialogRatingBar(private val context: Context, private val title: String?, private val listener: RateListener) {

    interface RateListener {
        fun onRate(rate: Float)
    }

    fun showDialog() {
        val bar = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        AlertDialog.Builder(context)
            .setTitle(title)
            .setView(bar)
            .setPositiveButton(R.string.ok_btn) { _, _ -> listener.onRate(bar.rating) }
            .show()
    }
}
