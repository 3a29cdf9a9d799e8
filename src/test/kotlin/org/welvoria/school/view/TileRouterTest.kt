/*
 * Tests the tile router's gates, a shortcut tile, the buy dialog and the shop and video routes.
 * Catcher is registered on the default EventBus before each test and records every Event the
 * router posts, so the tests can check which route a tap took. mainActivity signs in, loads the
 * app's data, waits until the home tiles are in Room, closes the last test's screen and builds a
 * new MainActivity. waitFor here runs for up to 60 s, advancing the looper clock, and fails the
 * test if its condition is still false.
 */
package org.welvoria.school.view

import android.Manifest
import android.os.Looper
import android.widget.Button
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.view.fragment.content.QrCodeFragment
import com.google.gson.Gson
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationBottomSheetFragment
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartFragment
import org.welvoria.school.mvvm.ui.fragment.shop.factors.ShoppingFactorsFragment
import org.welvoria.school.mvvm.ui.fragment.shop.receipt.ReceiptCartFragment
import org.welvoria.school.view.fragment.content.VideoFragment

/** The tile router's gates, a shortcut tile, and the buy dialog against the backend stand-in (which answers unpaid). */
@RunWith(RobolectricTestRunner::class)
class TileRouterTest {

    /**
     * EventBus calls on for each posted Event on the posting thread, since it uses the default
     * thread mode.
     */
    class Catcher {
        val events = ArrayList<Event>()
        @Subscribe fun on(e: Event) { events.add(e) }
    }

    private val catcher = Catcher()

    @Before fun register() {
        EventBus.getDefault().register(catcher)
    }

    @After fun unregister() {
        TestServer.endSync()
        EventBus.getDefault().unregister(catcher)
    }

    /**
     * Each pass advances the main looper clock by 200 ms. The final assert fails the test if the
     * condition never held.
     */
    internal fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    /** The main screen of a signed-in, synced app. */
    internal fun mainActivity(): MainActivity {
        TestServer.signIn()
        // The flag is cleared first, and the wait then needs it false along with at least one tile
        // under parent 0 in Room.
        AppSchema.instance.loadingHomeData = false
        loadAppData()
        waitFor { !AppSchema.instance.loadingHomeData && runBlocking(Dispatchers.IO) { MApp.database!!.fullTilesDao.findByParentId(0).isNotEmpty() } }
        // The previous screen is stopped before a new one is built, so two screens never take the
        // same events.
        closeLast()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { last = it }.get()
        // Reading appDetails may throw until the activity has set it, and runCatching turns that
        // throw into a retry.
        waitFor { runCatching { activity.appDetails }.isSuccess }
        return activity
    }

    companion object {
        /** The last main screen a test started (here or through AppStart). */
        internal var last: ActivityController<MainActivity>? = null

        /** Pauses and stops the last test's main screen: it and its page stop taking the app's events (home reloads, tile taps). */
        internal fun closeLast() {
            // The last screen is paused before it is stopped, and last is cleared so a second call
            // does nothing.
            last?.pause()?.stop()
            last = null
        }
    }

    /**
     * Title and description are derived from the id ("t26" and "d26"), so the test can check a
     * toast's text.
     */
    private fun tile(id: Int, event: String = "simple", price: Long = 0, preReq: Int = 0) =
        TileAdapterModel().apply { serverId = id; title = "t$id"; description = "d$id"; this.event = event; this.price = price; preReqId = preReq }

    @Test
    fun lockedTilesStopAtTheirGatesAndAShortcutOpensItsTarget() {
        TestServer.signIn()
        // A tile with a prerequisite (21) only shows its description as a toast and posts no
        // event.
        eventClick(tile(26, preReq = 21))
        assertEquals("d26", ShadowToast.getTextOfLatestToast())
        assertTrue(catcher.events.isEmpty())

        // A priced tile posts "buy" instead of opening.
        eventClick(tile(25, price = 5000))
        assertEquals(listOf("buy"), catcher.events.map { it.message })

        val activity = mainActivity()
        // The shortcut's eventData "71" names its target, and the router posts a "simple" event
        // for tile 71.
        activity.eventOnClick(Event("shortcut", tile(62, "shortcut").apply { eventData = "71" }))
        waitFor { catcher.events.any { it.message == "simple" && it.item?.serverId == 71 } }
    }

    @Test
    fun buyingUnpaidTellsTheUserAndThePortalAndQrCodeOpenTheirScreens() {
        val activity = mainActivity()
        activity.eventOnClick(Event("buy", tile(25, price = 5000)))
        // The backend answers unpaid, so buying ends with a toast containing "unpaid" and the tile
        // never opens.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.buy).performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("unpaid") == true }
        assertTrue(catcher.events.none { it.message == "simple" })

        activity.eventOnClick(Event("buy", tile(25, price = 5000)))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.payment_port).performClick()
        // The payment portal starts an activity whose address contains Bank/Req/25 for tile 25.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("Bank/Req/25"))

        // Camera permission is granted before the QR choice, so the QR page can open.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.eventOnClick(Event("buy", tile(25, price = 5000)))
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.qrcode).performClick()
        waitFor { activity.fragNavController.currentFrag is QrCodeFragment }
    }

    @Test
    fun theExternalVideoTileOpensTheBackendFileAndTheShopTilesOpenTheirScreens() {
        val activity = mainActivity()
        // Tile 31 as the sync stored it (the backend writes its file address into the eventData).
        val exFile = runBlocking(Dispatchers.IO) { MApp.database!!.fullTilesDao[31] }
        eventClick(Gson().fromJson(Gson().toJson(exFile), TileAdapterModel::class.java))
        waitFor { activity.fragNavController.currentFrag is VideoFragment }
        assertEquals(ApiService.file + "clip.mp4", (activity.fragNavController.currentFrag as VideoFragment).videoUrl())

        // Each shop tile id is paired with the fragment class its tap must make current.
        listOf(402 to ShoppingFactorsFragment::class, 403 to ReceiptCartFragment::class, 404 to ShoppingCartFragment::class).forEach { (id, screen) ->
            eventClick(MainScreen.tile(id))
            waitFor { screen.isInstance(activity.fragNavController.currentFrag) }
        }
        // Tiles 401 and 405 each add one invitation bottom sheet, so the count goes from 1 to 2.
        fun sheets() = activity.supportFragmentManager.fragments.count { it is InvitationBottomSheetFragment }
        eventClick(MainScreen.tile(401))
        waitFor { sheets() == 1 }
        eventClick(MainScreen.tile(405))
        waitFor { sheets() == 2 }
    }
}
