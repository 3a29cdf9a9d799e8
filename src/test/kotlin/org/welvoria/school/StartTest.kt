package org.welvoria.school

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import ir.hamiResane.lib.AppSchema
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.view.MainScreen
import org.welvoria.school.view.activity.SplashActivity
import org.welvoria.school.view.activity.LoginActivity

/** The start path: splash, login, registration and welcome lead to the home page with the backend's tiles. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    /** The sync that the test's main screen started ends here, not in the next test. */
    @After
    fun endSync() = TestServer.endSync()

    @Test
    fun splashLeadsThroughLoginToTheHomePageWithTheBackendsTiles() {
        // run() drives the splash, login code, registration and welcome steps and returns the main
        // screen once its home list has rows.
        val main = AppStart().run()
        val rows = main.findViewById<RecyclerView>(R.id.rc_home).adapter!!.itemCount
        // The message shows the actual count on failure; the backend's tiles should give at least
        // three rows.
        assertTrue("home rows: $rows", rows >= 3)
        // The name typed into the register form reached the backend, and its sync carried it into the profile.
        assertEquals("Sara", TestServer.backend.profile("09120000001")["fname"].asString)
        // The family name is read from the app's local profile, not from the server, so this
        // checks the sync's way back into the app.
        assertEquals("Ahmadi", runBlocking(Dispatchers.IO) { MApp.database!!.profileDao.getProfile() }!!.lname)
    }

    @Test
    fun afterTheServerEndsTheSessionSigningInAgainLoadsTheHomePage() {
        val start = AppStart()
        val first = start.run()
        // Waits for the first screen's home load to finish, so the loadAppData below starts a new
        // sync that receives the logout answer.
        TestServer.waitFor { !AppSchema.instance.loadingHomeData }
        TestServer.backend.forceLogout("09120000001")
        loadAppData()
        // The logout answer makes the app start SplashActivity from the first main screen; up to
        // 400 rounds of 50 ms are allowed.
        TestServer.waitFor(400) { shadowOf(first).peekNextStartedActivity()?.component?.className == SplashActivity::class.java.name }
        // Takes the splash intent off the first screen's queue; the new start path opens its own
        // splash through run().
        shadowOf(first).nextStartedActivity // the splash the logout started

        val main = start.run() // the same number again; run() waits for the home rows
        // layOut sizes the list so that drawnTile can find tile 2's view.
        val home = main.findViewById<RecyclerView>(R.id.rc_home).also(MainScreen::layOut)
        MainScreen.drawnTile(home, 2)!!.findViewById<View>(R.id.img_tile_simple).performClick() // Lessons
        // Done once the shown home is page "2" and the current fragment's list has rows.
        TestServer.waitFor { AppSchema.instance.homeId == "2" && (main.fragNavController.currentFrag?.view?.findViewById<RecyclerView>(R.id.rc_home)?.adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun theRegisterFormOpenedAgainHidesTheRefCodeAppliesTheTappedGroupAndItsWelcomeEndsWithoutAPicture() {
        AppStart().run() // its register form stored the typed (empty) ref code
        TestServer.waitFor { !AppSchema.instance.loadingHomeData }
        val mobile = "09120000001"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.et_login_mobile).text = mobile
        login.findViewById<View>(R.id.btn_login_submit).performClick()
        TestServer.waitFor { login.findViewById<View>(R.id.et_login_code).visibility == View.VISIBLE }
        login.findViewById<TextView>(R.id.et_login_code).text = TestServer.backend.codeFor(mobile)
        login.findViewById<View>(R.id.btn_login_submit).performClick()
        TestServer.waitFor { (login.findViewById<ViewGroup?>(R.id.ll_container_inflater)?.childCount ?: 0) == 2 } // Students, Parents
        // On this second registration the ref-code card stays hidden.
        assertEquals(View.GONE, login.findViewById<View>(R.id.cv_register_refcode).visibility)

        // Reads the access groups marked selected in the database and returns their ids, querying
        // on the IO dispatcher.
        fun selected() = runBlocking(Dispatchers.IO) { MApp.database!!.accessGroupsDao.getAccessGroups() }.filter { it.isSelected == 1 }.map { it.accessId }
        // The group views use the group ids as view ids. Tapping 2 and then 1 checks that each tap
        // replaces the selection rather than adding to it.
        for (group in listOf(2, 1)) {
            login.findViewById<View>(group).performClick()
            // The sleep gives the background database write time to land, and the idle then runs
            // any work it posted.
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(group), selected())
        }

        // this time the server's sync answers no picture: the welcome step still ends
        val profile = TestServer.backend.profile(mobile)
        // Keeps the removed value so the finally block can put it back in the same profile object.
        val pic = profile.remove("pic")
        try {
            login.findViewById<TextView>(R.id.et_register_name).text = "Sara"
            login.findViewById<TextView>(R.id.et_register_family).text = "Ahmadi"
            login.findViewById<View>(R.id.btn_register_submit).performClick()
            // Allows up to 1200 rounds, moving the clock 50 ms each, and passes once the waiting
            // card shows or the next activity has been started.
            TestServer.waitFor(1200, Duration.ofMillis(50)) { login.findViewById<View?>(R.id.cv_waiting_submit)?.visibility == View.VISIBLE || shadowOf(login).peekNextStartedActivity() != null }
        } finally {
            profile.add("pic", pic)
        }
    }

    @Test
    fun aShortMobileNumberIsRefusedWithTheAppsMessage() {
        // No sign-in here: only the backend and mounted storage are set up.
        val backend = TestServer.start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.et_login_mobile).text = "0912"
        login.findViewById<View>(R.id.btn_login_submit).performClick()
        // A single idle is enough because the number is refused locally, and the null code below
        // shows that the backend issued none.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, login.findViewById<View>(R.id.et_login_code).visibility)
        assertNull(backend.codeFor("0912"))
        // The error message is looked up among the screen's visible texts.
        assertTrue(AppStart.texts(login.window.decorView).contains(login.getString(R.string.error_mobile)))
    }
}
