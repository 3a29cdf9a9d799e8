// Replacement for the unserved ir.hamiResane.lib.Core.FileUtils.Voice, written from the app's callers.
package ir.hamiResane.lib.Core.FileUtils

import android.app.ActivityThread
import android.media.MediaPlayer
import android.media.MediaRecorder
import java.io.File

/** Records the microphone to a new file in the app's cache folder, and plays the last one back. */
class Voice {
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    private var last = ""

    fun startRecording() {
        last = File(ActivityThread.currentApplication().cacheDir, "voice_${System.currentTimeMillis()}.m4a").path
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(last)
            prepare()
            start()
        }
    }

    fun stopRecording() {
        recorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                // stopped before any sound was taken: the file holds nothing
            }
            it.release()
        }
        recorder = null
    }

    fun playLastStoredAudioMusic() {
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(last)
            prepare()
        }
    }

    fun mediaPlayerPlaying() {
        player?.start()
    }

    /** The path of the last recording. */
    fun LastMedia(): String = last
}
