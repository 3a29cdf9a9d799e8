/*
 * Plays one video in ExoPlayer on a SurfaceView. The player is built and started in onCreateView
 * and released in onDestroyView. Subclasses change only where the video address comes from, by
 * overriding videoUrl.
 */
package org.welvoria.school.view.fragment.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import org.welvoria.school.model.TileAdapterModel

/**
 * Plays a video with ExoPlayer: the "videoUrl" argument, or the file the tile ("tileData") names.
 * Also the pre-roll player of the video sheet ("beforeVideoMode").
 */
open class VideoFragment : Fragment() {
    /**
     * Kept so that stopPlayer can release the player from outside as well as from onDestroyView.
     */
    private var player: SimpleExoPlayer? = null

    /**
     * An explicit "videoUrl" argument wins. Otherwise the tile's eventData is turned into a
     * download address.
     */
    open fun videoUrl(): String = requireArguments().getString("videoUrl")
        ?: tileFileUrl((requireArguments().getSerializable("tileData") as TileAdapterModel).eventData)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val surface = SurfaceView(requireContext())
        player = SimpleExoPlayer.Builder(requireContext()).build().apply {
            setVideoSurfaceView(surface)
            setMediaItem(MediaItem.fromUri(videoUrl()))
            prepare()
            playWhenReady = true
        }
        return surface
    }

    fun stopPlayer() {
        // Nulling the field after release makes a second call do nothing.
        player?.stop()
        player?.release()
        player = null
    }

    override fun onDestroyView() {
        stopPlayer()
        super.onDestroyView()
    }
}
