/*
 * Streams one sound at a time through a single shared ExoPlayer reached via playerInstance().
 * play() builds the player over a CacheDataSourceFactory on first use, loads the URL after
 * getFullUrl and starts it. A listener then keeps the playingSound flag in step with the player
 * state. When loading changes while offline and stalled, a main-thread runnable is scheduled to
 * stop the player half a second later, unless playback reaches READY first.
 */
package org.welvoria.school.controller.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.extention.getFullUrl
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.service.CacheDataSourceFactory
import org.welvoria.school.controller.service.PlayerEventListener

class MusicPlay {
    /**
     * Set before the player reports playing, so a second play() that arrives during preparation is
     * also ignored.
     */
    private var playingSound = false
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Nothing in this class changes currentWindow or playbackPosition, so every play() seeks to
     * window 0, position 0.
     */
    private var currentWindow = 0
    private var playbackPosition: Long = 0
    private var mHandler = Handler(Looper.getMainLooper())
    // Stops the player if it still is not playing when this runs
    private var mRunnable = object : Runnable {
        override fun run() {
            try {
                if (exoPlayer != null && !exoPlayer!!.isPlaying) {
                    exoPlayer!!.stop()
                    playingSound = false
                }
            } catch (ignored: Exception) {
            }
        }
    }

    fun play(context: Context, url: String) {
        try {
            // A call made while a sound is pending or playing returns without switching to the new
            // URL.
            if (exoPlayer != null && (playingSound || exoPlayer!!.isPlaying)) return
            playingSound = true
            val fullUrl = url.getFullUrl()

            // The player is built once and reused, and later calls only replace its media item.
            if (exoPlayer == null) {
                val factory = CacheDataSourceFactory()
                exoPlayer = SimpleExoPlayer.Builder(context)
                        .setMediaSourceFactory(DefaultMediaSourceFactory(factory))
                        .build()
            }
            val build = MediaItem.Builder()
                    .setUri(fullUrl)
                    .build()
            exoPlayer!!.setMediaItem(build)
            exoPlayer!!.seekTo(currentWindow, playbackPosition)
            exoPlayer!!.prepare()
            exoPlayer!!.playWhenReady = true
            exoPlayer!!.play()
            exoPlayer!!.addListener(PlayerEventListener().getResult(object : PlayerEventListener.Result {
                override fun onLoadingChanged(isLoading: Boolean) {
                    // Without network and with playback stalled, stop the player after a short delay.
                    if (!MApp.applicationContext().isNetworkAvailable() && !exoPlayer!!.isPlaying && exoPlayer!!.playbackState != Player.STATE_READY) {
                        // The 500 ms delay gives playback a chance to reach READY, where the
                        // listener cancels this pending stop.
                        mHandler.postDelayed(mRunnable, 500)
                    }
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playWhenReady && playbackState == Player.STATE_READY) {
                        playingSound = true
                        mHandler.removeCallbacks(mRunnable)
                    }

                    // Clearing the flag at ENDED, or at IDLE with playWhenReady off, lets the next
                    // play() get past the guard at its start.
                    if (playWhenReady && playbackState == Player.STATE_ENDED) {
                        playingSound = false
                    }

                    if (!playWhenReady && playbackState == Player.STATE_IDLE) {
                        playingSound = false
                    }
                }

            }))
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private var musicPlay: MusicPlay? = null
        /**
         * Created on the first call and handed to every later caller, so all of them share one
         * player and one playingSound flag.
         */
        fun playerInstance(): MusicPlay {
            if (musicPlay != null) return musicPlay!!
            musicPlay = MusicPlay()
            return musicPlay!!
        }
    }
}
