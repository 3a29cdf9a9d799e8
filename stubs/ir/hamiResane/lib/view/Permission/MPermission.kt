// Replacement for the unserved ir.hamiResane.lib.view.Permission.MPermission, written from the app's callers.
package ir.hamiResane.lib.view.Permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat

/**
 * Asks for the permissions not yet granted: PermissionActivity (declared in the app's manifest)
 * explains them in a dialog, then requests them. With all granted already, onFinish comes at once.
 */
class MPermission private constructor(private val context: Context) {
    private var title = ""
    private var msg = ""
    private var anim = 0
    private var items: List<PermissionItem> = emptyList()

    fun title(title: String) = apply { this.title = title }
    fun msg(msg: String) = apply { this.msg = msg }
    fun animStyle(style: Int) = apply { anim = style }
    fun permissions(items: List<PermissionItem>) = apply { this.items = items }

    fun checkMutiPermission(callback: PermissionCallback) {
        val missing = items.filter {
            ContextCompat.checkSelfPermission(context, it.permission) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return callback.onFinish()
        pending = this to callback
        context.startActivity(Intent(context, PermissionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    class PermissionActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val (request, callback) = pending ?: return finish()
            val dialog = AlertDialog.Builder(this)
                .setTitle(request.title)
                .setMessage(request.msg + "\n" + request.items.joinToString("\n") { it.name })
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    requestPermissions(request.items.map { it.permission }.toTypedArray(), 1)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> close(callback) }
                .setCancelable(false)
                .create()
            if (request.anim != 0) dialog.window?.setWindowAnimations(request.anim)
            dialog.show()
        }

        override fun onRequestPermissionsResult(code: Int, permissions: Array<out String>, results: IntArray) {
            val callback = pending?.second ?: return finish()
            permissions.forEachIndexed { i, p ->
                if (results[i] == PackageManager.PERMISSION_GRANTED) callback.onGuarantee(p, i) else callback.onDeny(p, i)
            }
            if (results.all { it == PackageManager.PERMISSION_GRANTED }) {
                pending = null
                finish()
                callback.onFinish()
            } else close(callback)
        }

        private fun close(callback: PermissionCallback) {
            pending = null
            finish()
            callback.onClose()
        }
    }

    companion object {
        private var pending: Pair<MPermission, PermissionCallback>? = null

        @JvmStatic
        fun create(context: Context?) = MPermission(context!!)
    }
}
