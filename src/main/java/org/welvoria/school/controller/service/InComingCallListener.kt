/*
 * A single phone-state listener that remembers the MainActivity it was registered from and pauses
 * that activity's media player during a call, resuming it only if the call paused it.
 */
package org.welvoria.school.controller.service

import android.app.Activity
import android.content.Context
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import org.welvoria.school.view.MainActivity

/** Pauses the audio player while a call rings or is taken, and plays on once it ends. */
class InComingCallListener private constructor() : PhoneStateListener() {

    private var activity: MainActivity? = null
    private var pausedByCall = false

    fun registerPhoneListener(ctx: Activity) {
        activity = ctx as? MainActivity
        telephony(ctx).listen(this, LISTEN_CALL_STATE)
    }

    fun unregisterPhoneListener() {
        activity?.let { telephony(it).listen(this, LISTEN_NONE) }
        activity = null
    }

    /**
     * Any non-idle state (ringing or off-hook) pauses a playing player; back at idle, play resumes
     * only if pausedByCall is set, so audio the user paused before the call stays paused.
     */
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        val player = activity?.mediaPlayer ?: return
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (pausedByCall) player.start()
            pausedByCall = false
        } else if (player.isPlaying) {
            player.pause()
            pausedByCall = true
        }
    }

    private fun telephony(ctx: Context) = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    companion object {
        private val listener = InComingCallListener()
        fun instance(): InComingCallListener = listener
    }
}
