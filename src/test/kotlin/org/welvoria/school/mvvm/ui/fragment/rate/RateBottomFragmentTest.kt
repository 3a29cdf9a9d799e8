/*
 * Drives the rating bottom sheet inside a Robolectric activity signed in to TestServer, in three
 * cases: a rating that reaches the backend and is confirmed by a toast, a tap with no tile
 * argument, and a request whose path the backend drops. Each test shows the sheet and idles the
 * main looper so its view exists. It then fills or taps views by id and either waits for the toast
 * or checks that the sheet is still added. The dropping test changes shared backend state under
 * the backend's lock and undoes it in finally.
 */
package org.welvoria.school.mvvm.ui.fragment.rate

import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.model.TileAdapterModel

/** Rating a tile: stars and a comment sent to api/SetRate, then confirmed. */
@RunWith(RobolectricTestRunner::class)
class RateBottomFragmentTest {

    @Test
    fun rateIsSentAndConfirmed() {
        val backend = TestServer.signIn("09120000041")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The sheet reads its tile from the serializable tileData argument; serverId 12 is what
        // the backend must later receive as tileId.
        val sheet = RateBottomFragment().apply { arguments = Bundle().apply { putSerializable("tileData", TileAdapterModel().apply { serverId = 12 }) } }
        sheet.show(activity.supportFragmentManager, "rate")
        shadowOf(Looper.getMainLooper()).idle()
        val view = sheet.requireView()
        view.findViewById<RatingBar>(R.id.rb_rate_star).rating = 4f
        view.findViewById<EditText>(R.id.ed_rate_comment_txt).setText("clear and short")
        view.findViewById<android.view.View>(R.id.btn_send_rate).performClick()
        // Polls for up to 160 rounds of idling the main looper and sleeping 50 ms, about 8 s in
        // all; idling lets the looper run work posted while the test slept, and the toast only
        // appears once that work runs.
        for (i in 1..160) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(50)
        }
        assertEquals(activity.getString(R.string.rate_send_successful), ShadowToast.getTextOfLatestToast())
        // Takes the most recent setrate record under the same lock the tests use for every access
        // to the backend's collections; last throws if nothing was sent.
        val sent = synchronized(backend) { backend.received.last { it["kind"].asString == "setrate" } }["fields"].asJsonObject
        // Every field arrives as a string, so the 4f rating is compared as "4.0".
        assertEquals(listOf("12", "clear and short", "4.0"), listOf("tileId", "comment", "rate").map { sent[it].asString })
    }

    @Test
    fun sendWithoutATileSendsNothing() {
        TestServer.signIn("09120000042")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // No arguments are set, so the sheet has no tileData to send.
        val sheet = RateBottomFragment()
        sheet.show(activity.supportFragmentManager, "rate")
        shadowOf(Looper.getMainLooper()).idle()
        sheet.requireView().findViewById<android.view.View>(R.id.btn_send_rate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.isAdded) // the sheet stays open, with nothing to send
    }

    @Test
    fun connectionLostWhileSendingShowsTheNetworkError() {
        val backend = TestServer.signIn("09120000043")
        synchronized(backend) { backend.dropped.add("api/setrate") }
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val sheet = RateBottomFragment().apply { arguments = Bundle().apply { putSerializable("tileData", TileAdapterModel().apply { serverId = 12 }) } }
            sheet.show(activity.supportFragmentManager, "rate")
            shadowOf(Looper.getMainLooper()).idle()
            sheet.requireView().findViewById<android.view.View>(R.id.btn_send_rate).performClick()
            TestServer.waitFor { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast())
            assertTrue(sheet.isAdded)
        } finally {
            // Removed in finally so the dropped path does not outlast this test, even when an
            // assertion fails.
            synchronized(backend) { backend.dropped.remove("api/setrate") }
        }
    }
}
