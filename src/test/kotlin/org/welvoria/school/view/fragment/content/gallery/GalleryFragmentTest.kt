package org.welvoria.school.view.fragment.content.gallery

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ir.hamiResane.lib.AppSchema
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.TestServer.waitFor
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.view.MainActivity
import org.welvoria.school.view.ShowGalleryAction

/** A gallery tile: its child images in the pager with their like and comment counts, a like sent to the backend. */
@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {

    /** The gallery sets the app-wide home page id; the next test's home starts at the root again. */
    @After
    fun backHome() = AppSchema.instance.setHomeId("0")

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
    }
}
