/*
 * Mirrors the activity's media player onto the seek bar and two time labels. It shows the duration
 * and the current position. The runnable then reposts itself on the activity handler every 10 ms.
 * Each pass reinstalls the seek bar listener, which seeks the player only for user drags. The
 * repost happens even when no player exists, so the loop never stops by itself.
 */
package org.welvoria.school.view

import android.widget.SeekBar
import ir.hamiResane.lib.view.MTextView
import org.welvoria.school.R
import org.welvoria.school.controller.extention.getTimeString

class MusicProgressRunnable(private val activity: MainActivity):Runnable {
    override fun run() {
        if (activity.mediaPlayer!=null){
            val duration= activity.mediaPlayer!!.duration
            // Max is set before progress so the position stays within the bar's range. Both values
            // are milliseconds, the same unit seekTo takes.
            activity.findViewById<SeekBar>(R.id.audio_seek_bar).max=duration
            activity.findViewById<SeekBar>(R.id.audio_seek_bar).progress= activity.mediaPlayer!!.currentPosition
            activity.findViewById<MTextView>(R.id.tv_audio_duration).text=duration.getTimeString()
            activity.findViewById<MTextView>(R.id.tv_audio_current_time).text= activity.mediaPlayer!!.currentPosition.getTimeString()
            activity.findViewById<SeekBar>(R.id.audio_seek_bar).setOnSeekBarChangeListener(object :
                SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // The fromUser check ignores the progress changes this runnable makes itself.
                    // Without it, each update would seek the player to its current position.
                    if (activity.mediaPlayer!=null&&fromUser){
                        activity.mediaPlayer!!.seekTo(progress)
                    }
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
        }
        // A 10 ms delay gives about 100 refreshes per second.
        activity.mHandler.postDelayed(this,10)
    }
}
