/*
 * Turns a dialog rating into a request on the main dispatcher and shows a toast with the outcome.
 */
package org.welvoria.school.view

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.utils.DialogRatingBar
import org.welvoria.school.mvvm.data.repository.rate.RateRepository

/** Sends the rating given in the rating dialog for the tile (api/SetRate) and tells the user. */
class RateDialogListener(private val activity: MainActivity, private val tileId: Int) : DialogRatingBar.RateListener {

    override fun onRate(rate: Float) {
        GlobalScope.launch(Dispatchers.Main) {
            // Any exception from the call counts as a failed send, so the user still gets the
            // error toast.
            val sent = try {
                // The rating is truncated to a whole number before sending: 4.5 is sent as "4".
                RateRepository().setRate(tileId, "", rate.toInt().toString()).isSuccessful
            } catch (e: Exception) {
                false
            }
            Toast.makeText(activity, if (sent) R.string.send_successfully else R.string.server_error, Toast.LENGTH_SHORT).show()
        }
    }
}
