// Replacement for the unserved ir.hamiResane.lib.Core.DownTimer, written from the app's callers.
package ir.hamiResane.lib.Core

import android.os.Handler
import android.os.Looper

/** A count-down on the main thread; cancel() drops whatever it still had to run. */
class DownTimer {
    private val handler = Handler(Looper.getMainLooper())

    fun cancel() = handler.removeCallbacksAndMessages(null)
}
