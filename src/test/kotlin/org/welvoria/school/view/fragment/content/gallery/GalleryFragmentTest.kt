package org.welvoria.school.view.fragment.content.gallery

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ir.hamiResane.lib.AppSchema
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.TestServer.waitFor
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.eventClick
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.MainActivity
import org.welvoria.school.view.MainScreen
import org.welvoria.school.view.MainScreen.tile
import org.welvoria.school.view.ShowGalleryAction
import org.welvoria.school.mvvm.ui.fragment.comment.CommentFragment

/** A gallery tile: its child images in the pager with their like and comment counts, a like sent to the backend. */
@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {

    /** The test's sync ends here; the gallery sets the app-wide home page id and pager; the next test's home starts at the root again, with no old pager. */
    @After
    fun backHome() {
        TestServer.endSync()
        AppSchema.instance.setHomeId("0")
        GalleryFragment.viewPager = null
    }

    /** Home, then the Community tile, then its gallery tile, as a user reaches it; gives the main screen. */
    private fun openGallery(): MainActivity {
        AppSchema.instance.loadingHomeData = false  // a load the last test left running would keep this one from syncing
        val a = MainScreen.start()
        // the sync's base data (imported 2 s after its download, on the looper's clock) holds the gallery's images
        waitFor(200, Duration.ofMillis(50)) { !AppSchema.instance.loadingHomeData && runBlocking(Dispatchers.IO) { MApp.database!!.fullTilesDao.findByParentId(42).isNotEmpty() } }
        eventClick(tile(3))
        waitFor { a.fragNavController.currentFrag?.tag?.contains("serverId3") == true }
        eventClick(tile(42))
        // frames run as the clock moves: the pager and the strip are laid out
        waitFor(clock = Duration.ofMillis(20)) { (a.fragNavController.currentFrag as? GalleryFragment)?.view?.findViewById<ViewPager>(R.id.pager)?.childCount == 2 }
        return a
    }

    @Test
    fun swipingThroughALongGalleryKeepsOnePageListenerForEachPageShown() {
        val children = (1..12).map { n -> FullTiles().apply {
            id = 4300 + n; serverId = id; parentId = 430; order = n; title = "Picture $n"; coverUrl = "blue.png"; tileImageWidth = 400; tileImageHeight = 120 } }
        val main = MainScreen.start()
        TestServer.endSync() // the screen's own sync is done: the tiles below stay
        runBlocking(Dispatchers.IO) { MApp.getDatabase()!!.fullTilesDao.insertTiles(children.toMutableList()) }
        ShowGalleryAction(main, TileAdapterModel().apply { serverId = 430; title = "Pictures"; event = "gallery" }).invoke()
        waitFor(clock = Duration.ofMillis(20)) { GalleryFragment.viewPager?.adapter?.count == 12 && GalleryFragment.viewPager?.childCount == 5 }
        val pager = GalleryFragment.viewPager!!
        for (page in 1 until 12) {
            pager.setCurrentItem(page, false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertEquals(11, pager.currentItem)
        val listeners = ViewPager::class.java.getDeclaredField("mOnPageChangeListeners").apply { isAccessible = true }.get(pager) as List<*>
        assertEquals(pager.childCount, listeners.size)
    }

    @Test
    fun aTapOnAThumbnailShowsThatImage() {
        val gallery = openGallery().fragNavController.currentFrag!!.requireView()
        val strip = gallery.findViewById<RecyclerView>(R.id.rc_gallery_images)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imv_gallry_icon).performClick()
        assertEquals(1, gallery.findViewById<ViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun backFromAnImagesCommentsReturnsToTheGalleryThenCommunityThenHome() {
        val a = openGallery()
        val gallery = a.fragNavController.currentFrag
        gallery!!.requireView().findViewById<ViewPager>(R.id.pager).getChildAt(0).findViewById<View>(R.id.imv_social_comment).performClick()
        waitFor { a.fragNavController.currentFrag is CommentFragment }
        a.onBackPressed()
        waitFor { a.fragNavController.currentFrag === gallery }
        a.onBackPressed()
        waitFor { a.fragNavController.currentFrag?.tag?.contains("serverId3") == true }
        assertEquals("3", AppSchema.instance.homeId)
        a.onBackPressed()
        waitFor { a.fragNavController.isRootFragment }
        assertEquals("0", AppSchema.instance.homeId)
    }

    @Test
    fun galleryShowsItsChildrenAndSendsALike() {
        val me = "09120000051"
        val backend = TestServer.signIn(me)
        val content = File("stubs/backend/content")
        val children = Gson().fromJson(File(content, "tiles/page_42.json").readText(), Array<FullTiles>::class.java).toList()
        runBlocking(Dispatchers.IO) {
            val db = MApp.getDatabase()!!
            db.appDao.insertSetting(Gson().fromJson(JsonParser.parseString(File(content, "school.json").readText()).asJsonObject["setting"], Settings::class.java))
            db.profileDao.insertDetails(Profile("Sara", "Tehrani", "", 10))
            db.fullTilesDao.insertTiles(children.onEach { it.id = it.serverId }.toMutableList())
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShowGalleryAction(main, TileAdapterModel().apply { serverId = 42; title = "Gallery"; event = "gallery" }).invoke()
        waitFor { GalleryFragment.viewPager?.adapter?.count == 2 }
        // the children's likes and comments stored for the pages (get_child_likes)
        waitFor { runBlocking(Dispatchers.IO) { MApp.getDatabase()!!.tileDetailsDao.findAll().map { it.serverId }.sorted() } == listOf(421, 422) }

        val page = GalleryFragment.viewPager!!.getChildAt(0)
        assertEquals("0", page.findViewById<TextView>(R.id.tv_social_comment_count).text.toString())
        page.findViewById<View>(R.id.imv_social_like).performClick()
        val liked = page.findViewById<TextView>(R.id.img_gallery_title).text.toString().let { t -> children.first { it.title == t }.serverId }
        waitFor { synchronized(backend) { backend.likes[liked]?.contains(me) == true } }
        EventBus.getDefault().unregister(main)  // this screen (never paused) stops taking the next test's events
    }
}
