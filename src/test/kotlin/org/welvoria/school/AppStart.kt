package org.welvoria.school

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.welvoria.school.view.MainActivity
import org.welvoria.school.view.TileRouterTest
import org.welvoria.school.view.activity.LoginActivity
import org.welvoria.school.view.activity.SplashActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: runs the app in Robolectric against the backend stand-in, from the launcher activity
 * through login, registration and the welcome step to the home page, printing each screen's texts
 * and saving a picture of it under target/screens/. Not a test (surefire's default run skips it):
 * `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        run()
    }

    /** Goes from the launcher activity to the home page and gives the main screen. */
    fun run(): MainActivity {
        val backend = TestServer.start()
        val mobile = "09120000001"
        closeFinished()
        TileRouterTest.closeLast() // an earlier test's home would take this one's events (tile taps, the roll's shared slots)

        val splash = open(SplashActivity::class.java)
        show(splash, "splash")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        val login = open(LoginActivity::class.java, next(splash))
        show(login, "login")

        login.findViewById<TextView>(R.id.et_login_mobile).text = mobile
        login.findViewById<View>(R.id.btn_login_submit).performClick()
        waitFor { login.findViewById<View>(R.id.et_login_code).visibility == View.VISIBLE }
        login.findViewById<TextView>(R.id.et_login_code).text = backend.codeFor(mobile)
        show(login, "login-code")
        login.findViewById<View>(R.id.btn_login_submit).performClick()
        waitFor { login.findViewById<View?>(R.id.btn_register_submit) != null }
        login.findViewById<TextView>(R.id.et_register_name).text = "Sara"
        login.findViewById<TextView>(R.id.et_register_family).text = "Ahmadi"
        show(login, "register")
        login.findViewById<View>(R.id.btn_register_submit).performClick()
        waitFor { login.findViewById<View?>(R.id.btn_submit_welcome) != null }
        waitFor(60) { login.findViewById<View>(R.id.cv_waiting_submit).visibility == View.VISIBLE || shadowOf(login).peekNextStartedActivity() != null }
        show(login, "welcome")
        if (shadowOf(login).peekNextStartedActivity() == null) login.findViewById<View>(R.id.btn_submit_welcome).performClick()
        val main = open(MainActivity::class.java, next(login))
        @Suppress("UNCHECKED_CAST")
        TileRouterTest.last = screens.last() as ActivityController<MainActivity> // the next test's closeLast retires it
        waitFor(30) { (main.findViewById<androidx.recyclerview.widget.RecyclerView?>(R.id.rc_home)?.adapter?.itemCount ?: 0) > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        show(main, "home")
        return main
    }

    /** The screens started so far that have not been destroyed. */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Starts a screen, once each screen that has finished is taken through pause, stop and destroy, as on a device. */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        closeFinished()
        return Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()
    }

    private fun closeFinished() = screens.filter { it.get().isFinishing }.forEach {
        it.pause().stop().destroy()
        screens.remove(it)
        if (TileRouterTest.last === it) TileRouterTest.last = null
    }

    private fun next(activity: Activity): Intent {
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Lets the main looper and the app's background threads run until the condition holds. */
    private fun waitFor(seconds: Long = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "the app did not get there in $seconds s" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    private fun show(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== $name: " + texts(root).joinToString(" | "))
        val (width, height) = activity.resources.displayMetrics.let { it.widthPixels to it.heightPixels } // the size the app's tiles are made for
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        FileOutputStream("target/screens/$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /** The visible texts of a screen. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
