package org.welvoria.school

import android.content.Context
import android.os.Environment
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import ir.hamiResane.lib.AppSchema
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.welvoria.school.controller.core.MSharePk
import java.time.Duration

/**
 * The backend stand-in for tests: started once, before the app's network objects are first used,
 * with the app's own key; the base URL setting points the app at it.
 */
object TestServer {

    val backend: Backend by lazy {
        val key = ApplicationProvider.getApplicationContext<Context>().getString(R.string.app_key)
        Backend(key).also { System.setProperty("school.baseUrl", it.start()) }
    }

    /** The backend, on a device with its shared storage mounted (where the app keeps its files). */
    fun start(): Backend {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.addExternalDir("sdcard")
        return backend
    }

    /** Starts the backend (once) and signs the app in as this mobile number. */
    fun signIn(mobile: String = "09120000001"): Backend {
        val backend = start()
        MSharePk.putString(ApplicationProvider.getApplicationContext(), AppSchema.instance.mobileNumber, mobile)
        return backend
    }

    /** Moves the main looper's clock until the sync that a main screen's onResume started has ended (its base data imported), so that none of it lands in the next test. */
    fun endSync() = waitFor(600, Duration.ofMillis(50)) { !AppSchema.instance.loadingHomeData }

    /** Runs the main looper until [what] holds, failing after [tries] rounds of 50 ms; each round also moves the looper's clock by [clock]. */
    fun waitFor(tries: Int = 160, clock: Duration = Duration.ZERO, what: () -> Boolean) {
        repeat(tries) {
            shadowOf(Looper.getMainLooper()).idleFor(clock)
            if (what()) return
            Thread.sleep(50)
        }
        fail("not seen in time")
    }
}
