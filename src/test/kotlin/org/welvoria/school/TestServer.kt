package org.welvoria.school

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import backend.Backend
import org.welvoria.school.controller.core.MSharePk
import ir.hamiResane.lib.AppSchema

/**
 * The backend stand-in for tests: started once, before the app's network objects are first used,
 * with the app's own key; the base URL setting points the app at it.
 */
object TestServer {

    val backend: Backend by lazy {
        val key = ApplicationProvider.getApplicationContext<Context>().getString(R.string.app_key)
        Backend(key).also { System.setProperty("school.baseUrl", it.start()) }
    }

    /** Starts the backend (once) and signs the app in as this mobile number. */
    fun signIn(mobile: String = "09120000001"): Backend {
        val backend = backend
        MSharePk.putString(ApplicationProvider.getApplicationContext(), AppSchema.instance.mobileNumber, mobile)
        return backend
    }
}
