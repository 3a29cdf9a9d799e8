/*
 * Checks that a tap on the home page's rate bar ends in a setrate request for the tile with the
 * chosen stars. It borrows TileRouterTest's mainActivity and its 60 s asserting waitFor instead of
 * MainScreen.
 */
package org.welvoria.school.view

import android.content.DialogInterface
import android.view.View
import android.view.View.MeasureSpec
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.welvoria.school.R
import org.welvoria.school.TestServer

/** Live rate: a tap on the home page's rate bar opens the star dialog, whose rating is sent to api/SetRate for the tile and confirmed. */
@RunWith(RobolectricTestRunner::class)
class RateDialogListenerTest {

    /** The sync that the test's main screen started ends here, not in the next test. */
    @After
    fun endSync() = TestServer.endSync()

    @Test
    fun tappingTheRateBarSendsTheChosenStars() {
        val router = TileRouterTest()
        val main = router.mainActivity()
        val home = main.findViewById<RecyclerView>(R.id.rc_home)
        router.waitFor { (home.adapter?.itemCount ?: 0) > 0 }
        // The home list is measured and laid out at 1080 by 6000 so its rows are bound and their
        // text can be found.
        home.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY))
        home.layout(0, 0, 1080, 6000)
        val title = ArrayList<View>().also { home.findViewsWithText(it, "Class rating", View.FIND_VIEWS_WITH_TEXT) }
            .single { it.id == R.id.tv_rate_title }
        var bar = title
        // Climbs the parents from the title up to its module container, which is the view that
        // takes the tap. Reaching the root first would end in a failed cast.
        while (bar.id != R.id.fl_dynamic_module) bar = bar.parent as View
        bar.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as RatingBar).rating = 4f
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        router.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(main.getString(R.string.send_successfully), ShadowToast.getTextOfLatestToast())
        val backend = TestServer.backend
        val sent = synchronized(backend) { backend.received.last { it["kind"].asString == "setrate" } }["fields"].asJsonObject
        // Tile 5 is sent, and the 4f rating goes out as "4".
        assertEquals(listOf("5", "4"), listOf("tileId", "rate").map { sent[it].asString })
    }
}
