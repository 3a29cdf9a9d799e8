// Replacement for the unserved ir.hamiResane.lib.Core.StatusBarUtil, written from the app's callers.
package ir.hamiResane.lib.Core

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager

object StatusBarUtil {
    /** Colours the status bar [color], darkened by [alpha] (0 to 255). */
    @JvmStatic
    fun setColor(activity: Activity, color: Int, alpha: Int) {
        val keep = 1 - alpha / 255f
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.rgb(
            (Color.red(color) * keep).toInt(), (Color.green(color) * keep).toInt(), (Color.blue(color) * keep).toInt()
        )
    }
}
