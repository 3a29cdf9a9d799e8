package org.welvoria.school.view

import android.content.DialogInterface
import android.os.Looper
import android.widget.RatingBar
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event

/** Live rate: the liveRate event opens the star dialog, whose rating is sent to api/SetRate for the video and confirmed. */
@RunWith(RobolectricTestRunner::class)
class RateDialogListenerTest {

    @Test
    fun liveRateSendsTheChosenStars() {
        val backend = TestServer.signIn("09120000061")
        AppSchema.instance.setHomeId("0") // the home page at its root, whatever an earlier test opened
        runBlocking(Dispatchers.IO) {
            val school = JsonParser.parseString(File("stubs/backend/content/school.json").readText()).asJsonObject
            MApp.getDatabase()!!.appDao.insertSetting(Gson().fromJson(school["setting"], Settings::class.java))
            MApp.getDatabase()!!.profileDao.insertDetails(Profile("Sara", "Tehrani", "", 10))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.eventOnClick(Event(AppSchema.instance.liveRate, TileAdapterModel().apply { serverId = 5; eventData = "77"; title = "Live" }))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(dialog).view as RatingBar).rating = 4f
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        for (i in 1..160) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(50)
        }
        assertEquals(main.getString(R.string.send_successfully), ShadowToast.getTextOfLatestToast())
        val sent = synchronized(backend) { backend.received.last { it["kind"].asString == "setrate" } }["fields"].asJsonObject
        assertEquals(listOf("77", "4"), listOf("tileId", "rate").map { sent[it].asString })
    }
}
