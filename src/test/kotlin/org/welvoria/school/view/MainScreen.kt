package org.welvoria.school.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.werb.library.MoreAdapter
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.welvoria.school.R
import org.welvoria.school.TestServer
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.TileAdapterModel
import java.io.File

/** MainActivity started against the backend stand-in, with the school's settings and a profile stored as the sync leaves them. */
object MainScreen {

    private var last: MainActivity? = null

    fun start(): MainActivity {
        last?.let { EventBus.getDefault().unregister(it) } // the last test's screen (never paused) stops taking the app's events
        TestServer.signIn()
        val school = JsonParser.parseString(File("stubs/backend/content/school.json").readText()).asJsonObject
        runBlocking(Dispatchers.IO) {
            MApp.getDatabase()!!.appDao.insertSetting(Gson().fromJson(school["setting"], Settings::class.java))
            MApp.getDatabase()!!.profileDao.insertDetails(Profile("Sara", "Tehrani", "", 10))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.fragNavController.currentFrag != null }
        last = activity
        return activity
    }

    /** The backend's tile with this id, as the app's rows hold it. */
    fun tile(id: Int): TileAdapterModel = File("stubs/backend/content/tiles").listFiles()!!
        .flatMap { JsonParser.parseString(it.readText()).asJsonArray }.map { it.asJsonObject }
        .first { it["serverId"].asInt == id }.let { Gson().fromJson(it, TileAdapterModel::class.java) }

    /** Lays [page] out as wide as the display and tall enough for all its rows to be drawn. */
    fun layOut(page: View) {
        val width = page.resources.displayMetrics.widthPixels
        page.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        page.layout(0, 0, width, 4000)
    }

    /** [v] and every view under it. */
    fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** The drawn view of the tile with this id, in whichever shown row list (or a row's inner list) of [page] holds it. */
    fun drawnTile(page: View, id: Int): View? = all(page).filter { (it.id == R.id.rc_cat_row || it.id == R.id.rc_simple_row) && it.isShown }.map { it as RecyclerView }.firstNotNullOfOrNull { rv ->
        (rv.adapter as MoreAdapter).list.indexOfFirst { (it as TileAdapterModel).serverId == id }.takeIf { it >= 0 }?.let { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /** Runs the main looper until [done] holds (at most 5 s). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(50)
        }
    }
}
