package org.welvoria.school.view

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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
