package org.welvoria.school.controller.extention

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.SimpleExoPlayer
import ir.hamiResane.lib.view.BannerView
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.utils.MusicPlay
import org.welvoria.school.view.MainActivity
import org.welvoria.school.view.MainScreen
import org.welvoria.school.view.fragment.content.HtmlFragment
import org.welvoria.school.view.fragment.HomeFragment
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.dialogplus.DialogPlus
import com.google.gson.Gson
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Model.NameValue
import ir.hamiResane.lib.TemplateServiceStatus
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.AppStart
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.home.ApiProcess
import org.welvoria.school.controller.adapter.home.HomeBaseAdp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.welvoria.school.view.TileRouterTest
import org.welvoria.school.view.activity.SplashActivity
import org.welvoria.school.view.fragment.content.drawer.ProfileFragment

/** App data sync, the home page model built from it, and template rows, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /** The sync that the test's main screen started ends here, not in the next test. */
    @After
    fun endSync() = TestServer.endSync()

    /**
     * The number for the tests that sign in here themselves; it differs from the number AppStart
     * and the logout test use.
     */
    private val mobile = "09120000007"

    @Before
    fun reset() {
        // Starts each test with no home load marked as running, whatever an earlier test left in
        // the shared schema.
        AppSchema.instance.loadingHomeData = false
    }

    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Unlike TestServer.waitFor, this polls by wall time, 60 s by default, moving the clock 200 ms
     * each round. The final assertTrue calls done() again, so a condition that became true at the
     * deadline still passes.
     */
    private fun waitFor(seconds: Long = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    /**
     * A tile's stored price, read on the IO dispatcher.
     */
    private fun price(id: Int) = io { MApp.database!!.fullTilesDao[id].price }

    /** Page [homeId] when it is the one shown, laid out tall enough to draw all its rows. */
    private fun shownPage(activity: MainActivity, homeId: String): View? =
        (activity.fragNavController.currentFrag as? HomeFragment)?.takeIf { AppSchema.instance.homeId == homeId }?.view?.also(MainScreen::layOut)

    /**
     * Waits until the load flag is clear and root tiles (parentId 0) are stored, so an empty
     * database cannot pass as a finished sync.
     */
    private fun sync() {
        loadAppData()
        waitFor { !AppSchema.instance.loadingHomeData && io { MApp.database!!.fullTilesDao.findByParentId(0).isNotEmpty() } }
    }

    @Test
    fun syncSavesTheAnswerImportsTheBaseDataAndBuildsTheHomePage() {
        // signIn stores the number that the sync then sends.
        val backend = TestServer.signIn(mobile)
        sync()
        val db = MApp.database!!
        val settings = runBlocking { db.appDao.getSettings() }
        assertEquals(2, runBlocking { db.accessGroupsDao.getAccessGroups() }.size)
        assertEquals(45, runBlocking { db.templateBuilderDao.getTemplateById(1) }.width)
        assertEquals(5000L, price(25))

        // Builds the model of the root page (parent 0) from the stored settings, with no extra
        // items.
        val page = io { initConvertTiles(AppDetails(null, null, settings, null, 0), 0, emptyList()) }
        val events = page.rows.flatMap { it.items }.map { it.event }
        assertTrue(events.containsAll(listOf("slider", "simple", "liveRate", AppSchema.instance.rouletteEvent, "scrollHorizontal")))
        assertEquals(1, page.rows.first { r -> r.items.any { it.event == "liveRate" } }.items.size) // the rate bar's row is its own

        // A paid tile's price is zeroed by the next sync; an unpaid one stays priced.
        backend.markPaid(mobile, 25)
        // The second sync runs after the server has marked tile 25 paid for this number.
        sync()
        assertEquals(0L, price(25))
    }

    @Test
    fun aSyncAnswerWithoutAPictureIsSavedAndAFailedSyncEndsTheLoad() {
        // A number of its own, so removing its profile fields does not touch the profile other
        // tests use.
        val user = "09120000042"
        val backend = TestServer.signIn(user)
        synchronized(backend) { backend.profile(user).remove("pic") } // the server has no picture for this user (its sync answers "pic": null)
        sync()
        synchronized(backend) { backend.profile(user).remove("score") } // the server's sync now fails: it answers 500
        // The second sync meets the 500 answer, and the test passes only if the load flag is still
        // cleared.
        loadAppData()
        waitFor { !AppSchema.instance.loadingHomeData }
    }

    @Test
    fun laterTilesOfAnOpenRowTakeTheFirstTilesHeight() {
        // Both tiles are 40 percent wide, so they fit one row, and their image heights are 100 and
        // 300.
        fun tile(id: Int, h: Int) = FullTiles().apply {
            this.id = id; serverId = id; parentId = 900; title = "t$id"; percentWidth = "40"; tileImageWidth = 100; tileImageHeight = h
        }
        io { MApp.database!!.fullTilesDao.insertTiles(mutableListOf(tile(901, 100), tile(902, 300))) }
        val row = io { initConvertTiles(AppDetails(null, null, Settings(), null, 0), 900, emptyList()) }.rows.single()
        // The second tile takes the first tile's height of 100 instead of its own 300.
        assertEquals(row.items[0].tileImageHeight, row.items[1].tileImageHeight)
    }

    @Test
    fun aSyncAnsweredMinusTwoLogsTheUserOut() {
        // The main screen's own sync must end before the server ends the session, so the next
        // loadAppData receives the logout answer.
        val activity = TileRouterTest().mainActivity()
        waitFor { !AppSchema.instance.loadingHomeData }
        TestServer.backend.forceLogout("09120000001")
        loadAppData()
        var started = ""
        // Each round takes the next started activity off the queue and remembers its class name,
        // then returns false. The wait ends once the splash has been seen, skipping any activity
        // started before it.
        waitFor { started == SplashActivity::class.java.name || run { started = shadowOf(activity).nextStartedActivity?.component?.className ?: ""; false } }
        // The logout cleared both the stored number and the root tiles.
        assertEquals("", MSharePk.getString(activity, AppSchema.instance.mobileNumber, ""))
        assertTrue(io { MApp.database!!.fullTilesDao.findByParentId(0).isEmpty() })
    }

    @Test
    fun switchingTheAccessGroupSyncsItUnderTheWaitingDialog() {
        val activity = TileRouterTest().mainActivity()
        waitFor { !AppSchema.instance.loadingHomeData }
        // Pushes the profile page over home while keeping home.
        activity.fragNavController.pushFragmentSaveCurrent(ProfileFragment.newInstance(Profile()))
        // The first RadioButton showing "Parents", or null until the profile page has drawn it.
        fun parents() = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Parents", View.FIND_VIEWS_WITH_TEXT) }
            .filterIsInstance<RadioButton>().firstOrNull()
        waitFor { parents() != null }
        parents()!!.performClick()
        // Read right after the tap, while the waiting dialog is still set and showing.
        val dialog = AppSchema.instance.waitingDialog as DialogPlus
        assertTrue(dialog.isShowing)
        // Done when the dialog field is cleared, the dialog is closed and group 2 is stored as the
        // selected access group.
        waitFor { AppSchema.instance.waitingDialog == null && !dialog.isShowing &&
            io { runBlocking { MApp.database!!.accessGroupsDao.getAccessGroups() }.firstOrNull { it.isSelected == 1 }?.accessId } == 2 }
    }

    @Test
    fun templatePostAnswerReachesTheHomeRowsAndAFailedRowRetries() {
        val activity = TileRouterTest().mainActivity()
        // A template event for a Post to api/template/news with template 1 in horizontal mode.
        val event = Gson().fromJson("""{"api":"api/template/news","method":"Post","templateId":1,"scrollMode":"Horizontal"}""", ThemeEventData::class.java)
        callTemplateApi(61, event, "Post", "api/template/news", 1, "News")
        // The answer is stored under the api path with 61 appended.
        waitFor { ApiProcess.getInstance().templateApiResult.get().optionData.containsKey("api/template/news61") }

        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.addContentView(rv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Registers an adapter under the missing api's key (path plus 61), so its failure has a
        // row where the retry button can show.
        AppSchema.instance.dynamicApiAdapters.add(NameValue().apply { name = "api/template/missing61"; value = HomeBaseAdp.TemplateAdapter().initAdapter(rv) })
        val status = { AppSchema.instance.dynamicWebServices["api/template/missing61"] }
        // A Get to this path is expected to fail, which sets the key's status to Failure.
        callTemplateApi(61, event, "Get", "api/template/missing", 1, "News")
        waitFor { status() == TemplateServiceStatus.Failure && rv.findViewById<View>(R.id.btn_template_retry)?.isShown == true }
        rv.findViewById<View>(R.id.btn_template_retry).performClick()
        // A retry sets the status back to Pending at once, and the repeated call fails again.
        assertEquals(TemplateServiceStatus.Pending, status())
        waitFor { status() == TemplateServiceStatus.Failure }
    }

    @Test
    fun homeShowsEachTileAndItsRollAnswersATapAndDrawsItAgain() {
        val home = AppStart().run().findViewById<RecyclerView>(R.id.rc_home)
        // Lays out the home list so that drawnTile and isShown reflect real positions.
        MainScreen.layOut(home)
        // Forms and web's row shows no rating bar over it; the rating bar shows in its own row; the More row's inner tiles have a height.
        val formsRow = generateSequence(MainScreen.drawnTile(home, 4)!!) { it.parent as? View }.first { it.findViewById<View>(R.id.fl_dynamic_module) != null }
        assertTrue(formsRow.findViewById<View>(R.id.rb_rate_star)?.isShown != true && MainScreen.all(home).any { it.id == R.id.rb_rate_star && it.isShown })
        // Tiles 71 and 72 sit inside the More row; layOut is repeated each round because the inner
        // tiles draw later.
        waitFor { MainScreen.layOut(home); listOf(71, 72).all { (MainScreen.drawnTile(home, it)?.height ?: 0) > 0 } }
        val images = listOf(R.id.img_roll_one, R.id.img_roll_two, R.id.img_roll_three, R.id.img_roll_four)
        waitFor { images.all { id -> home.findViewById<ImageView>(id)?.let { it.isShown && it.drawable != null } == true } }
        // Tapping the first roll image marks roll 6 as answered at once.
        home.findViewById<View>(R.id.fl_img_roll_one).performClick()
        assertEquals(true, AppSchema.instance.rollAdapterAnswered[6])
        // The stored items of roll 6, read on the IO dispatcher.
        val rows = { io { runBlocking { MApp.database!!.rouletteItemDao.getRouletteImageItems(6)!! } } }
        // Every stored item of the roll ends marked selected.
        waitFor { rows().isNotEmpty() && rows().all { it.isItemSelected } }
        // Drawn again: unanswered, its images shown and tappable once more.
        waitFor { AppSchema.instance.rollAdapterAnswered[6] == false && home.findViewById<View>(R.id.fl_img_roll_one).hasOnClickListeners() &&
            images.all { home.findViewById<View>(it).isShown } }
    }

    @Test
    fun theShowcasePageDrawsEachKindOfRowAndTile() {
        val activity = TileRouterTest().mainActivity()
        // Opens page 8 through its tile model, as a tap on that tile would.
        eventClick(MainScreen.tile(8))
        fun rows(id: Int) = shownPage(activity, "8")?.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0
        waitFor { rows(R.id.rc_middle_home) == 1 && rows(R.id.rc_home) == 4 } // the slider's row goes to the middle list
        val home = shownPage(activity, "8")!!
        fun tile(id: Int): View = MainScreen.drawnTile(home, id)!!
        fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

        // The middle slider, and the tile that opens the slide it shows.
        val slider = MainScreen.all(home).single { it is BannerView && it.isShown } as BannerView
        assertEquals(2, slider.adapter!!.count)
        tile(82).findViewById<View>(R.id.img_tile_simple).performClick()
        // Tile 82 reports the slider's current slide in a toast, so moving to item 1 changes the
        // text.
        assertEquals("Blue slide", ShadowToast.getTextOfLatestToast())
        slider.currentItem = 1
        tile(82).findViewById<View>(R.id.img_tile_simple).performClick()
        assertEquals("Red slide", ShadowToast.getTextOfLatestToast())

        // The vote item's selection, the count-down to 2099 (years, months, days), the Lottie cover, the vertical list.
        tile(83).findViewById<View>(R.id.img_tile_simple).performClick()
        waitFor { tile(83).findViewById<View>(R.id.lottie_tile_simple_hover).isShown }
        // The count-down's unit titles are checked from its largest part to its smallest, and the
        // largest value must be above zero.
        val countDown = tile(84)
        waitFor { text(countDown, R.id.tv_count_down_part_three_title) == "سال" }
        assertTrue(text(countDown, R.id.tv_count_down_part_three).toInt() > 0)
        assertEquals(listOf("ماه", "روز"), listOf(text(countDown, R.id.tv_count_down_part_two_title), text(countDown, R.id.tv_count_down_part_one_title)))
        // The Lottie cover counts only once it is shown and its composition has loaded.
        waitFor { tile(85).findViewById<LottieAnimationView>(R.id.lottie_tile_simple).let { it.isShown && it.composition != null } }
        // Both items of the vertical list show their image.
        assertTrue(listOf(871, 872).all { tile(it).findViewById<View>(R.id.img_tile_vertical).isShown })

        // The flash card: next, previous, and its voice from the backend.
        val card = tile(86)
        assertEquals("Blue", text(card, R.id.tv_front_card_title))
        card.findViewById<View>(R.id.fl_flash_next_btn).performClick()
        // Each move waits for the new front title and for the play button to show again.
        waitFor { text(card, R.id.tv_front_card_title) == "Red" && card.findViewById<View>(R.id.fab_flash_play_sound).isShown }
        card.findViewById<View>(R.id.fl_flash_prev_btn).performClick()
        waitFor { text(card, R.id.tv_front_card_title) == "Blue" && card.findViewById<View>(R.id.fab_flash_play_sound).isShown }
        card.findViewById<View>(R.id.fab_flash_play_sound).performClick()
        // Reads the private exoPlayer field of the shared MusicPlay instance through reflection to
        // see which item it was given.
        val player = MusicPlay::class.java.getDeclaredField("exoPlayer").apply { isAccessible = true }.get(MusicPlay.playerInstance()) as SimpleExoPlayer
        // The voice's URL is the API file base followed by tone.mp3.
        assertEquals(ApiService.file + "tone.mp3", player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }
    @Test
    fun eachTileOfAPageOpenedFromItsTileShowsItsCover() {
        val activity = TileRouterTest().mainActivity()
        eventClick(MainScreen.tile(2))
        // Null until page 2 is shown. After that it returns the cover drawable of each tile from
        // 21 to 32, with null where a tile is not drawn or its cover is not loaded.
        fun covers() = shownPage(activity, "2")?.let { page -> (21..32).map { MainScreen.drawnTile(page, it)?.findViewById<ImageView>(R.id.img_tile_simple)?.drawable } }
        waitFor { covers()?.all { it != null } == true }
        assertEquals(emptyList<String>(), ShadowLog.getLogsForTag("FailedImg").map { it.msg }) // the covers' loader, which retries a failed load
    }

    @Test
    fun aPageWithABackgroundPictureLeftAsSoonAsItShowsLeavesTheAppRunning() {
        val activity = TileRouterTest().mainActivity()
        TestServer.endSync() // the screen's own sync is done: the tiles below stay
        // Page 950, with a background picture, sits under a parent that no other tile in this test
        // uses, and holds one tile with a cover.
        io { MApp.database!!.fullTilesDao.insertTiles(mutableListOf(
            FullTiles().apply { id = 950; serverId = 950; parentId = 9000; title = "Pictures"; event = "simple"; eventData = "0"; backgroundImage = "blue.png" },
            FullTiles().apply { id = 951; serverId = 951; parentId = 950; title = "Picture"; event = "simple"; eventData = "0"; coverUrl = "blue.png" })) }
        activity.fragNavController.defaultTransactionOptions = null // no slide: the page's view goes with the back press
        var shown = false
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                // Backs out as soon as the page's view exists, while its background and tiles may
                // still be loading.
                if (f.tag?.contains("serverId950") == true) { shown = true; activity.onBackPressed() }
            }
        }, false)
        eventClick(TileAdapterModel().apply { serverId = 950; title = "Pictures"; event = "simple"; eventData = "0" })
        // Done once the page has shown and no fragment tagged serverId950 is left.
        waitFor { shown && activity.supportFragmentManager.fragments.none { it.tag?.contains("serverId950") == true } }
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100) } // the page's tile read ends
        // The main screen is still at its root after the page's late work has ended.
        assertTrue(activity.fragNavController.isRootFragment)
    }

    @Test
    fun theNewsCardShowsItsRowsOnceAndAgainWhenItsPageComesBack() {
        val activity = TileRouterTest().mainActivity()
        // Counts the shown views with "Library opens" on page 4, and gives 0 while page 4 is not
        // the shown page.
        fun news() = shownPage(activity, "4")?.let { page -> ArrayList<View>().also { page.findViewsWithText(it, "Library opens", View.FIND_VIEWS_WITH_TEXT) }.count { it.isShown } } ?: 0
        /** The card shows the backend's rows once, also after the row's own poll has had its turns. */
        fun shownOnce() {
            waitFor { news() > 0 }
            // Ten rounds of 200 ms let the row's poll run several more times, and the text must
            // still appear only once.
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100) }
            assertEquals(1, news())
        }
        eventClick(MainScreen.tile(4))
        shownOnce()
        // Tile 53 opens an HtmlFragment over page 4.
        eventClick(MainScreen.tile(53))
        waitFor { (activity.fragNavController.currentFrag as? HtmlFragment)?.isResumed == true } // shown, and page 4's view gone
        // Going back builds page 4's view again, and the card must fill once more.
        activity.onBackPressed()
        shownOnce()
    }
}
