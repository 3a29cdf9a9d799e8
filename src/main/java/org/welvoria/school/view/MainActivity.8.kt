package org.welvoria.school.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.Gson
import dagger.android.HasAndroidInjector

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.view.LikeView.LikeView
import ir.hamiResane.lib.view.MTextView
import ir.hamiResane.lib.view.MTextViewBold
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.extention.appForceLogOut
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.openUrlInChrome
import org.welvoria.school.controller.extention.setLike
import org.welvoria.school.controller.extention.setUnLike
import org.welvoria.school.controller.extention.shareLink
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.utils.DialogRatingBar
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.controller.utils.openPdfIntentAction
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.mvvm.ui.fragment.comment.CommentFragment
import org.welvoria.school.view.activity.SplashActivity
import org.welvoria.school.view.fragment.content.drawer.EditProfileFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity :
        AppCompatActivity(),
        BaseFragment.FragmentNavigation,
        BaseBottomDialogFragment.FragmentNavigation,
        HasAndroidInjector {

    companion object {
        fun applicationContext(): MainActivity {
            // Throws if instance has not been set.
            return instance!!
        }
    }

    var mediaPlayer: MediaPlayer? = null
    private var ratingDialog: DialogRatingBar? = null
    val mHandler = Handler()
    lateinit var fragNavController: FragNavController
    private var netRunnableMsg: Runnable? = null

    // Keeps the music progress bar in step with the player while it plays.
    private val mRunnable = object : Runnable {
        override fun run() {
            try {
                val mCurrentPosition: Int = mediaPlayer?.currentPosition ?: 0

                val musicTime = mediaPlayer?.duration
                val progressBar = findViewById<ProgressBar>(R.id.mm_am_evl_pb_music_time)
                // Both max and progress are in milliseconds. With no player, max and progress are
                // both 0.
                progressBar.max = musicTime ?: 0
                progressBar.progress = mCurrentPosition
                // Re-posts itself every 10 ms, so the bar keeps refreshing until this runnable is
                // removed from mHandler. If anything above throws, the catch skips this line and
                // the loop stops.
                mHandler.postDelayed(this, 10)
            } catch (ex: Exception) {
                Log.e("Interrupte:", ex.toString())
            }
        }
    }

    /**
     * Delivered on the main thread, so the handlers below can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushEvent(pushEvent: PushEvent) {
        val message = pushEvent.message
        val contents = pushEvent.contents

        when (message) {
            AppSchema.instance.editProfile -> consume {
                // The history entry is added before the fragment is pushed, the same order used
                // for the comment screen.
                MApp.dataParser.pageHistory!!.add(createTileForHistory("ویرایش پروفایل"))
                setHeaderTitle("ویرایش پروفایل")
                fragNavController.pushFragmentSaveCurrent(EditProfileFragment.newInstance(profileDetails))
            }
            AppSchema.instance.popFragment -> consume {
                fragNavController.popFragment()
            }
            AppSchema.instance.onBackPress -> consume {
                onBackPressed()
            }
            AppSchema.instance.showMessage -> consume {
                showMessage(null, contents!!, MApp.applicationContext().getString(R.string.yes), null, null)
            }
            AppSchema.instance.startSplashActivity -> startActivity(
                    Intent(
                            this,
                            SplashActivity::class.java
                    )
            )
            AppSchema.instance.forceLogOut -> appForceLogOut(this, SplashActivity())
            "SET_HEADER_TITLE" -> {
                val tvTitle = findViewById<MTextViewBold>(R.id.tv_main_header_title)
                tvTitle.text = contents
            }
            "PAUSE_MUSIC_PLAYER" -> pause()
            "PLAY_MUSIC_PLAYER" -> play()
            "SET_SOFT_INPUT_ADJUST_NOTHING" -> window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            "SET_SOFT_INPUT_ADJUST_PAN" -> window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loadAppEvent(appEvent: LoadAppEvent) {
        val message = appEvent.message
        val contents = appEvent.contents
        when (message) {
            AppSchema.instance.loadAppNetProblem -> {
                // The pending message is removed before re-posting, so a burst of net-problem
                // events leaves only one runnable, run 1000 ms after the last event.
                mHandler.removeCallbacks(netRunnableMsg)
                mHandler.postDelayed(netRunnableMsg, 1000)
            }
            AppSchema.instance.closeApp -> {
                this@MainActivity.finish()
            }
            AppSchema.instance.initProfileDetails -> {
                initProfileDetails()
            }
            AppSchema.instance.checkUpgrade -> {
                this.checkAppUpgrade()
            }
            AppSchema.instance.openPdfIntent -> {
                if (!contents.isNullOrEmpty()) openPdfIntentAction(contents, this)
            }
            "CLOSE_MUSIC_PLAYER" -> stopMusicPlayer()

            "HIDE_HEADER_FULL_SCREEN_VIDEO" -> {
                findViewById<View>(R.id.toolbar_main).visibility = View.GONE

                // With the toolbar gone, the master layout's margins are zeroed so the video can
                // fill the whole window.
                val params = findViewById<RelativeLayout>(R.id.rl_master).layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 0, 0)
                findViewById<RelativeLayout>(R.id.rl_master).layoutParams = params
            }
            "SHOW_HEADER_CLOSE_FROM_VIDEO" -> {
                // Forces portrait when returning from full-screen video, then shows the toolbar
                // again.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<View>(R.id.toolbar_main).visibility = View.VISIBLE
            }
            "BACK_AND_PAYMENT" -> {
                // Pops two screens before opening the payment URL in the browser. contents must be
                // non-null here.
                onBackPressed()
                onBackPressed()
                openUrlInChrome(MApp.applicationContext(), contents!!)
            }
            "SET_HEADER_ADD_HISTORY" -> {
                // contents is a JSON TileAdapterModel. Its serverId becomes the current homeId and
                // is pushed to page history together with the title.
                val data = Gson().fromJson(contents, TileAdapterModel::class.java)
                setHeaderTitle(data.title)
                AppSchema.instance.homeId = data.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(data.title, data.serverId))
            }
            "PLAY_BEFORE_VIDEO" -> {
                val data = Gson().fromJson(contents, TileAdapterModel::class.java)
                runBeforeVideo(data)
            }
        }
    }

    private fun showRateDialog(itemEvent: TileAdapterModel) {
        var videoId = 0
        // eventData is used as the video id only when it parses to a positive number. For example,
        // "42" gives 42, while "" or "0" falls back to serverId. Non-numeric text makes toInt
        // throw.
        videoId = if (itemEvent.eventData.isNotEmpty() && itemEvent.eventData.toInt() > 0)
            itemEvent.eventData.toInt()
        else
            itemEvent.serverId

        ratingDialog = DialogRatingBar(this, itemEvent.title, RateDialogListener(this, videoId))
        ratingDialog?.showDialog()
    }

    fun loadMusicDetail(serverId: String, url: String, share: String?) {
        // The loader runs on the main dispatcher, so it can update views directly.
        GlobalScope.launch(Dispatchers.Main, block = MusicDetailLoader(this, serverId, url, share))
    }

    fun initMusicPlayer(tileLog: FullTiles, url: String, share: String?, serverId: String) {
        try {
            mediaPlayer = MediaPlayer()

            // setDataSource can throw IOException, which the catch below turns into a server-error
            // message. Other exceptions are not caught here.
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
            findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.GONE
            findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.VISIBLE
            isShow(true, findViewById<View>(R.id.view_audio_player))

            // prepareAsync returns at once, so playback can only start here, once the source is
            // ready. Until then the spinner stays visible and the play icon shows.
            mediaPlayer?.setOnPreparedListener { mp ->
                findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.GONE
                findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.GONE
                mp.start()
                // Called directly rather than posted, so the first progress update happens right
                // away and then schedules the rest.
                mRunnable.run()
                findViewById<MTextView>(R.id.tv_audio_social_comment_count).text =
                        tileLog.cmCount.toString()
            }

            findViewById<ImageView>(R.id.imv_close_audio_player).setOnClickListener { stopMusicPlayer() }
            findViewById<AppCompatImageView>(R.id.imv_audio_social_share).setOnClickListener {
                share?.let { shareLink(this, it) }
            }
            findViewById<AppCompatImageView>(R.id.imv_audio_comment_sound).setOnClickListener {
                AppSchema.instance.homeId = serverId
                // serverId must be numeric, or toInt throws when the comment button is tapped.
                MApp.dataParser.pageHistory!!.add(createTileForHistory("", serverId.toInt()))
                // Playback is stopped before switching to the comment fragment.
                stopMusicPlayer()
                fragNavController.pushFragmentSaveCurrent(CommentFragment.newInstance(serverId))
            }
            findViewById<LikeView>(R.id.imv_audio_social_like_sound).setHasLike(tileLog.liked)
            findViewById<LikeView>(R.id.imv_audio_social_like_sound).setLikeCount(tileLog.likeCount)

            findViewById<LikeView>(R.id.imv_audio_social_like_sound).setOnLikeListeners(object :
                    LikeView.OnLikeListeners {
                override fun like(isCancel: Boolean) {
                    if (isNetworkAvailable(this@MainActivity)) {
                        // The local liked flag and the server call change only when the network is
                        // available. isCancel true means un-like.
                        tileLog.liked = !isCancel
                        if (isCancel) serverId.setUnLike() else serverId.setLike()
                    } else {
                        showMessage(
                                null,
                                getString(R.string.internet_error),
                                getString(R.string.yes),
                                null,
                                null
                        )
                    }
                }
            })

            if (tileLog == null) findViewById<LinearLayout>(R.id.ll_audio_player_social_icons).visibility = View.GONE
        } catch (e: IOException) {
            showMessage(null, getString(R.string.server_error), getString(R.string.yes), null, null)
        }
    }

    private fun play() {
        mediaPlayer?.start()
    }

    private fun pause() {
        mediaPlayer?.pause()
    }
}
