// Replacement for the unserved com.devlomi.record_view RecordView, written from the app's callers.
package com.devlomi.record_view

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.Chronometer

/** Shows the running time of a recording that its RecordButton starts and ends. */
class RecordView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chronometer(context, attrs) {

    private var listener: OnRecordListener? = null

    fun setOnRecordListener(listener: OnRecordListener) {
        this.listener = listener
    }

    internal fun start(now: Long) {
        base = now
        visibility = View.VISIBLE
        start()
        listener?.onStart()
    }

    /** Under a second the recording counts as too short. */
    internal fun finish(now: Long, cancelled: Boolean) {
        stop()
        visibility = View.GONE
        val time = now - base
        when {
            cancelled -> listener?.onCancel()
            time < 1000 -> listener?.onLessThanSecond()
            else -> listener?.onFinish(time)
        }
    }

    internal fun now() = SystemClock.elapsedRealtime()
}
