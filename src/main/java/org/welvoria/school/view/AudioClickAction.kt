/*
 * Plays an audio event: frees any player the activity still holds, shows the tile's title, then
 * has the activity load the track from url.
 */
package org.welvoria.school.view

import ir.hamiResane.lib.view.MTextView

import org.welvoria.school.R

class AudioClickAction(private val owner: EventClickAction, private val url: String) : () -> Unit {
    override fun invoke() {
        // Reset and release run before loadMusicDetail, and nulling the field keeps later checks
        // off the released player.
        if (owner.activity.mediaPlayer != null) {
            owner.activity.mediaPlayer!!.reset()
            owner.activity.mediaPlayer!!.release()
            owner.activity.mediaPlayer = null
        }
        owner.activity.findViewById<MTextView>(R.id.tv_audio_name).text = owner.itemEvent.title
        owner.activity.loadMusicDetail(
            owner.itemEvent.serverId.toString(), url, owner.itemEvent.share
        )
    }
}
