// Stand-in for the unserved push library com.grumpyshoe.module.pushmanager (push is not rebuilt),
// written from the app's callers.
package com.grumpyshoe.module.pushmanager

import android.content.Context

interface PushManager {
    /** Hands the device's push token to [onTokenReceived]. */
    fun register(context: Context, onTokenReceived: (String) -> Unit, onFailure: (Exception?) -> Unit)
}
