/*
 * Adapts ExoPlayer's Player.EventListener to the two-method Result: getResult wraps a Result in a
 * listener that passes loading and playback-state changes through unchanged. Every other player
 * event keeps the interface's empty default.
 */
package org.welvoria.school.controller.service

import com.google.android.exoplayer2.Player

/** Hands a player's loading and state changes to a Result. */
class PlayerEventListener {

    interface Result {
        fun onLoadingChanged(isLoading: Boolean)
        fun onPlayerStateChanged(playWhenReady: Boolean, state: Int)
    }

    fun getResult(result: Result): Player.EventListener = object : Player.EventListener {
        override fun onLoadingChanged(isLoading: Boolean) = result.onLoadingChanged(isLoading)
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) =
            result.onPlayerStateChanged(playWhenReady, playbackState)
    }
}
