/*
 * Exercises signed-in screens of the main activity obtained from TileRouterTest: the drawer and
 * profile editing, toolbar bookmarks, favourites, the message list, search, and the wallet, shop
 * and invitation screens. Each test taps views or posts events, then uses the router's waitFor
 * until the screen, the database or the TestServer backend reaches an expected state. A Catcher
 * registered on the EventBus records the events the app posts, so opened can tell which tile a tap
 * opened. Helpers lay out lists so that rows exist, run suspend database reads on Dispatchers.IO,
 * and repeat the app's sync until the database shows a backend change.
 */
package org.welvoria.school.view

import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.werb.library.MoreAdapter
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.view.BottomPicker.TedBottomPicker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.extention.setLike
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationBottomSheetFragment
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartFragment
import org.welvoria.school.mvvm.ui.fragment.shop.factors.ShoppingFactorsFragment
import org.welvoria.school.mvvm.ui.fragment.shop.receipt.ReceiptCartFragment
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletChargingBottomFragment
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletFragment
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.fragment.HomeFragment
import org.welvoria.school.view.fragment.content.BookFragment
import org.welvoria.school.view.fragment.content.FavFragment
import org.welvoria.school.view.fragment.content.MessageFragment
import org.welvoria.school.view.fragment.content.WebFragment
import org.welvoria.school.view.fragment.content.drawer.EditProfileFragment
import org.welvoria.school.view.fragment.content.drawer.ProfileFragment
import java.time.Duration

/** The drawer, favourites and bookmarks, messages, search, and the wallet and shop screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val router = TileRouterTest()
    /**
     * JUnit creates a new instance for each test, so the catcher is registered per test and
     * unregistered in unregister, and it records only that test's events.
     */
    private val catcher = TileRouterTest.Catcher().also { EventBus.getDefault().register(it) }
    /**
     * Lazy, so the activity is built on first use inside each test.
     */
    private val activity by lazy { router.mainActivity() }

    @After fun unregister() {
        TestServer.endSync()
        EventBus.getDefault().unregister(catcher)
    }

    private fun waitFor(done: () -> Boolean) = router.waitFor(done)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs a suspend block to completion on Dispatchers.IO and blocks the calling thread, so
     * database reads return a plain value.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Builds a tile model whose title is t followed by the id; for example, tile(49, "Fragment")
     * is titled t49 with eventData "0".
     */
    private fun tile(id: Int, event: String, eventData: String = "0") =
        TileAdapterModel().apply { serverId = id; title = "t$id"; this.event = event; this.eventData = eventData }

    /** The row view at [pos] of a list, laid out as on a screen. */
    private fun row(list: RecyclerView, pos: Int): View {
        // Measures and lays out the list at 1080 by 1920 pixels so that it creates row views;
        // without the layout, findViewByPosition returns null and the !! throws, and the same
        // happens for a row that does not fit.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.layoutManager!!.findViewByPosition(pos)!!
    }

    /**
     * Null when no fragment is current or its view is not created yet, which the waitFor callers
     * rely on.
     */
    private fun list(id: Int) = activity.fragNavController.currentFrag?.view?.findViewById<RecyclerView>(id)

    /**
     * True once catcher has seen a "simple" event carrying the tile with this server id.
     */
    private fun opened(tileId: Int) = catcher.events.any { it.message == "simple" && it.item?.serverId == tileId }

    @Test
    fun drawerRowsOpenTheirScreensAndEditingTheProfileReachesTheBackend() {
        val drawer = activity.findViewById<RecyclerView>(R.id.rc_main_drawer)
        // The drawer has seven rows; the test taps rows 0 to 4 and row 6.
        assertEquals(7, drawer.adapter!!.itemCount)
        fun tap(pos: Int) { row(drawer, pos).findViewById<View>(R.id.ll_drawer_content).performClick(); idle() }
        fun current() = activity.fragNavController.currentFrag

        tap(0)
        assertTrue(current() is ProfileFragment)
        ((current()!!.requireView() as LinearLayout).getChildAt(4)).performClick()
        idle()
        assertTrue(current() is EditProfileFragment)
        val form = current()!!.requireView() as LinearLayout
        (form.getChildAt(0) as EditText).setText("Sara")
        (form.getChildAt(1) as EditText).setText("Karimi")
        form.getChildAt(2).performClick(); idle()
        // Child 2 of the form opened the image picker under the tag TedBottomPicker.
        val picker = current()!!.childFragmentManager.findFragmentByTag("TedBottomPicker")!!
        val chosen = java.io.File(activity.cacheDir, "me.png").apply { writeBytes(byteArrayOf(7, 8)) }
        (TedBottomPicker::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(picker) as TedBottomPicker.OnImageSelectedListener)
            .onImageSelected(android.net.Uri.fromFile(chosen)) // the picture tapped in the picker
        (form.getChildAt(3) as Button).performClick()
        // The drawer shows the first name, a space and the last name once the saved profile
        // reaches it.
        waitFor { activity.findViewById<TextView>(R.id.tv_drawer_user_name).text.toString() == "Sara Karimi" }
        val stored = io { MApp.database!!.profileDao.getProfile() }!!
        assertEquals("Karimi", stored.lname)
        // uploads is looked up by the part of the stored picture path after its last slash.
        assertTrue(byteArrayOf(7, 8).contentEquals(TestServer.backend.uploads[stored.pic!!.substringAfterLast('/')]))

        tap(1); assertTrue(current() is FeedbackFragment)
        tap(2); assertTrue(current() is HomeFragment); assertTrue(MApp.dataParser.pageHistory!!.isEmpty())
        tap(3); assertTrue(current() is HomeFragment); assertEquals("7", AppSchema.instance.homeId)
        tap(4); assertTrue(current() is WebFragment)

        activity.findViewById<View>(R.id.ll_app_info).performLongClick()
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" : "))
        // Row 6 finishes the activity, so it is tapped last.
        tap(6)
        assertTrue(activity.isFinishing)
    }

    /** Runs the app's own sync until [done] holds in the database (a sync sent before the backend held a change could undo it). */
    private fun syncUntil(done: () -> Boolean) = waitFor {
        // done is evaluated only while no sync is loading, so the database is never judged in the
        // middle of a sync.
        val now = !AppSchema.instance.loadingHomeData && done()
        // A new sync starts only when none is running, so syncs never overlap; while one runs, the
        // predicate just returns false.
        if (!now && !AppSchema.instance.loadingHomeData) loadAppData()
        now
    }

    @Test
    fun theToolbarBookmarkAddsAndRemovesTheOpenPage() {
        activity.findViewById<View>(R.id.rc_home) // signed in and synced, before the first tap
        val backend = TestServer.backend
        val dao = MApp.database!!.fullTilesDao
        // The union of every user's bookmarked tile ids held by the backend.
        fun marked() = synchronized(backend) { backend.bookmarks.values.flatten().toSet() }
        /** Opens page [id] from its tile and taps the toolbar icon it shows, which then shows the other icon. */
        fun toggle(id: Int, shown: Int, other: Int) {
            // Counting before the tap means that only a showBookIcon event posted after it
            // satisfies the wait, not one left over from an earlier page.
            val before = catcher.events.count { it.message == "showBookIcon" }
            eventClick(MainScreen.tile(id))
            waitFor { catcher.events.count { it.message == "showBookIcon" } > before }
            assertEquals(View.VISIBLE, activity.findViewById<View>(shown).visibility)
            activity.findViewById<View>(shown).performClick(); idle()
            assertEquals(View.GONE, activity.findViewById<View>(shown).visibility)
            assertEquals(View.VISIBLE, activity.findViewById<View>(other).visibility)
        }
        fun listed(): Int {
            // Tile 47 is expected to open BookFragment, and its list's item count is the number of
            // bookmarks shown.
            eventClick(MainScreen.tile(47))
            waitFor { activity.fragNavController.currentFrag is BookFragment && list(R.id.rc_tile_history)?.adapter != null }
            return list(R.id.rc_tile_history)!!.adapter!!.itemCount
        }
        // With the border icon shown, the tap adds page 2 and the filled icon takes its place.
        toggle(2, R.id.imv_main_book_border, R.id.imv_main_book)
        waitFor { marked() == setOf(2) } // the change is sent for the page open when it runs
        toggle(3, R.id.imv_main_book_border, R.id.imv_main_book)
        waitFor { marked() == setOf(2, 3) }
        // The local list changes only after a sync, so the sync is repeated until the database
        // holds both pages before the rows are counted.
        syncUntil { io { dao.getAllBooks().map { it.server_Id }.toSet() == setOf(2, 3) } }
        assertEquals(2, listed())

        // Now the filled icon is shown, and tapping it removes page 2, leaving only page 3.
        toggle(2, R.id.imv_main_book, R.id.imv_main_book_border)
        waitFor { marked() == setOf(3) }
        syncUntil { io { dao.getAllBooks().map { it.server_Id } == listOf(3) } }
        assertEquals(1, listed())
        // Clearing the recorded events makes opened(3) answer for this tap alone.
        catcher.events.clear()
        row(list(R.id.rc_tile_history)!!, 0).findViewById<View>(R.id.ll_single_question_parent).performClick()
        assertTrue(opened(3))
    }

    @Test
    fun aLikedTileIsListedInFavouritesAndOpens() {
        activity.findViewById<View>(R.id.rc_home) // signed in and synced
        "72".setLike()
        val backend = TestServer.backend
        waitFor { synchronized(backend) { backend.likes[72].orEmpty().isNotEmpty() } }
        syncUntil { io { MApp.database!!.fullTilesDao.getFavoriteIDs().any { it?.server_Id == 72 } } }
        // Tile 46 is expected to open FavFragment; one row means that tile 72 is the only liked
        // tile.
        eventClick(MainScreen.tile(46))
        waitFor { (activity.fragNavController.currentFrag as? FavFragment)?.view?.findViewById<RecyclerView>(R.id.rc_tile_history)?.adapter?.itemCount == 1 }
        row(list(R.id.rc_tile_history)!!, 0).findViewById<View>(R.id.ll_fav_book).performClick()
        assertTrue(opened(72))
    }

    @Test
    fun theBellShowsTheBackendsMessagesAndPullingRefreshesThem() {
        val score = activity.findViewById<TextView>(R.id.tv_drawer_score)
        // Cleared first, so a non-empty score afterwards shows that opening the messages filled it
        // in.
        score.text = ""
        activity.findViewById<View>(R.id.imv_main_notificaion).performClick()
        waitFor { (activity.fragNavController.currentFrag as? MessageFragment)?.view?.findViewById<RecyclerView>(R.id.rc_msg_list)?.adapter?.itemCount == 2 }
        assertTrue(score.text.isNotEmpty())

        val refresh = list(R.id.rc_msg_list)!!.parent as SwipeRefreshLayout
        // SwipeRefreshLayout keeps its listener in the private mListener field, and calling
        // onRefresh directly replaces a pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Passes once refreshing has ended and the list again holds the two messages.
        waitFor { !refresh.isRefreshing && list(R.id.rc_msg_list)!!.adapter!!.itemCount == 2 }
    }

    @Test
    fun typingLetterByLetterListsOnlyTheLastTextsTiles() {
        activity.findViewById<View>(R.id.imv_main_search).performClick()
        val box = activity.findViewById<EditText>(R.id.et_search)
        "TIME".forEach { box.append(it.toString()) }
        val results = activity.findViewById<RecyclerView>(R.id.rc_search)
        waitFor { (results.adapter?.itemCount ?: 0) > 0 }
        // Ten rounds advance the main looper's clock by 100 ms each and sleep 50 ms, so about 1 s
        // of looper time and 0.5 s of real time pass before the list is checked.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) } // the earlier letters' answers come back too
        assertEquals(listOf("Timetable"), (results.adapter as MoreAdapter).list.map { (it as FullTiles).title })
    }

    @Test
    fun typingFiltersTilesByTitleAndATapOpensIt() {
        activity.findViewById<View>(R.id.imv_main_search).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cardView_search).visibility)
        // setText puts in the whole word as a single change.
        activity.findViewById<EditText>(R.id.et_search).setText("TIME")
        val results = activity.findViewById<RecyclerView>(R.id.rc_search)
        waitFor { results.adapter?.itemCount == 1 }
        val hit = row(results, 0)
        assertEquals("Timetable", hit.findViewById<TextView>(R.id.tv_search_title).text.toString())
        hit.findViewById<View>(R.id.ll_search_item).performClick()
        assertTrue(opened(71))
    }

    @Test
    fun walletShopAndInvitationScreensOpenAndTheInvoiceStaysUnpaid() {
        // Posts a Fragment event for tile 49 whose eventData names the screen; for example,
        // open("Wallet") sends [{"frgName": "Wallet"}].
        fun open(name: String) = activity.eventOnClick(Event("Fragment", tile(49, "Fragment", "[{\"frgName\": \"$name\"}]")))
        open("Wallet"); waitFor { activity.fragNavController.currentFrag is WalletFragment }
        idle(); val wallet = activity.fragNavController.currentFrag!!
        wallet.requireView().findViewById<View>(R.id.btn_charge_wallet).performClick(); idle()
        // The charge button shows its sheet in the wallet's child fragment manager under the tag
        // walletChargingFragment.
        assertTrue(wallet.childFragmentManager.findFragmentByTag("walletChargingFragment") is WalletChargingBottomFragment)
        open("ShoppingFactors"); waitFor { activity.fragNavController.currentFrag is ShoppingFactorsFragment }
        open("ReceiptCart"); waitFor { activity.fragNavController.currentFrag is ReceiptCartFragment }
        open("Shopping"); waitFor { activity.fragNavController.currentFrag is ShoppingCartFragment }
        idle()
        activity.fragNavController.currentFrag!!.requireView().findViewById<View>(R.id.btn_create_invoice).performClick()
        // Creating the invoice is expected to end in a toast that mentions unpaid, with no payment
        // step.
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("unpaid") == true }

        open("Invite"); idle()
        // The invitation is shown as a bottom sheet on the activity's fragment manager; single
        // fails if there is none or there are several.
        val invite = activity.supportFragmentManager.fragments.filterIsInstance<InvitationBottomSheetFragment>().single().requireView()
        invite.findViewById<View>(R.id.btn_mobile_invite).performClick()
        assertEquals(View.VISIBLE, invite.findViewById<View>(R.id.ll_invite_mobile_view).visibility)
        assertEquals(View.GONE, invite.findViewById<View>(R.id.ll_invite_code_view).visibility)
        invite.findViewById<View>(R.id.btn_code_invite).performClick()
        assertEquals(View.VISIBLE, invite.findViewById<View>(R.id.ll_invite_code_view).visibility)
        // The invite text is filled asynchronously, so the test waits for it instead of reading it
        // at once.
        waitFor { invite.findViewById<TextView>(R.id.tv_invite_text).text.toString() == "Join our school" }
        invite.findViewById<EditText>(R.id.et_invite_mobile).setText("09121112233")
        invite.findViewById<View>(R.id.btn_send_invite).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.send_successfully) }
        val backend = TestServer.backend
        // Checks, under the backend's lock, that an invite record carried the typed number as
        // destinationMobile.
        assertTrue(synchronized(backend) { backend.received.any { it["kind"].asString == "invite" && it["fields"].asJsonObject["destinationMobile"].asString == "09121112233" } })
    }
}
