// Stand-in for the unserved push library's PushManagerImpl (push is not rebuilt), written from the
// app's callers: it hands out a token made once per install and kept in preferences.
package com.grumpyshoe.module.pushmanager.impl

import android.content.Context
import com.grumpyshoe.module.pushmanager.PushManager
import java.util.UUID

object PushManagerImpl : PushManager {
    override fun register(context: Context, onTokenReceived: (String) -> Unit, onFailure: (Exception?) -> Unit) {
        val prefs = context.getSharedPreferences("push_manager", Context.MODE_PRIVATE)
        val token = prefs.getString("token", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("token", it).apply()
        }
        onTokenReceived(token)
    }
}
