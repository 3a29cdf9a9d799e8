package org.welvoria.school.view

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.werb.library.MoreAdapter
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.StackFragment.FragNavTransactionOptions
import ir.hamiResane.lib.view.MEditText
import ir.hamiResane.lib.view.MTextView
import ir.hamiResane.lib.view.MTextViewBold
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.SearchViewUtils
import org.welvoria.school.controller.extention.appForceLogOut
import org.welvoria.school.controller.extention.getVersionName
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.view.activity.SplashActivity
import org.welvoria.school.view.fragment.HomeFragment

class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigation, HasAndroidInjector, BaseBottomDialogFragment.FragmentNavigation {

    private var appDetails: AppDetails? = null
    private var profileDetails: Profile? = null
    private var videoCanClose: Boolean = false
    var searchAdapter = MoreAdapter()
    private var fragNavController: FragNavController? = null
    lateinit var videoBottomSheet: BottomSheetBehavior<View>

    companion object {
        fun applicationContext(): MainActivity {
            // Throws a NullPointerException when called before `instance` has been assigned.
            return instance!!
        }
    }

    private fun loadApp(savedInstanceState: Bundle?) {
        // Runs on the main thread so the view work after `withContext` is allowed; only the
        // database reads move to IO.
        GlobalScope.async(Dispatchers.Main) {
            val appDao = MApp.getDatabase()!!.appDao
            val profileDao = MApp.getDatabase()!!.profileDao
            var settings: Settings? = null
            lateinit var app: AppDetails
            var profile: Profile? = null
            withContext(Dispatchers.IO) {
                settings = appDao.getSetting()
                val age = appDao.getAppAge()
                val grade = appDao.getAppGrade()
                profile = profileDao.getProfile()
                // Needs a stored profile, because `profile!!.score` throws inside the IO block
                // when none exists.
                app = AppDetails(age, grade, settings, profile, profile!!.score)
            }
            appDetails = app
            // No stored settings means the app cannot be set up, so the user is logged out
            // instead.
            if (settings != null)
                initData(app, profile!!, settings!!, savedInstanceState)
            else {
                try {
                    appForceLogOut(this@MainActivity, SplashActivity())
                } catch (e: Exception) {
                    // A failed logout is only logged, which leaves the activity uninitialised.
                    Log.e("ForceLogOut", e.message)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        fragNavController!!.onSaveInstanceState(outState)
    }

    private fun initData(app: AppDetails, profile: Profile, settings: Settings, savedInstanceState: Bundle?) {
        initActionBar(settings)
        AppSchema.getInstance().toolbarBackground = settings.barColor.toString()
        AppSchema.getInstance().themeBackground = settings.barColor.toString()
        // Falls back to white unless the setting contains '#'. `Color.parseColor` still throws on
        // a malformed value such as "#zz".
        findViewById<MTextViewBold>(R.id.tv_main_header_title).setTextColor(Color.parseColor(if (!settings.toolbarFontColor.isNullOrEmpty() && settings.toolbarFontColor?.contains("#")!!) settings.toolbarFontColor else "#ffffff"))
        findViewById<MTextView>(R.id.tv_bottom_desc).setTextColor(Color.parseColor(if (!settings.toolbarFontColor.isNullOrEmpty() && settings.toolbarFontColor?.contains("#")!!) settings.toolbarFontColor else "#ffffff"))
        findViewById<MTextView>(R.id.tv_bottom_ver).text = resources.getString(R.string.app_name) + " (" + getVersionName() + ")"
        val fragments = listOf(HomeFragment.newInstance(app))
        fragNavController!!.setRootFragments(fragments)
        fragNavController!!.defaultTransactionOptions = FragNavTransactionOptions.newBuilder()
            .customAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            .build()
        profileDetails = profile
        // Runs after the root fragments and transaction options are set, so a restored
        // `savedInstanceState` rebuilds the stack with them.
        fragNavController!!.initialize(AppSchema.getInstance().indexHome, savedInstanceState)
        initDrawer(app)

        // Dragging the video sheet far enough down closes the video
        videoBottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // `slideOffset` goes from 0 (collapsed) to -1 (hidden). Dragging at least halfway
                // below the collapsed position, to -0.5, marks the video as closable.
                videoCanClose = slideOffset <= -0.5f
                // At -1 the sheet is fully hidden, so the video is torn down at once without
                // waiting for a state change.
                if (slideOffset <= -1.0f) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    // A zero peek height keeps the collapsed sheet from leaving a visible strip.
                    videoBottomSheet.peekHeight = 0
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Handles a sheet that settles collapsed after passing the -0.5 threshold but
                // never reaching -1.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && videoCanClose) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    videoBottomSheet.peekHeight = 0
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }

        })

        findViewById<ImageView>(R.id.imv_audio_pause_music).setOnClickListener {
            // Only one of the pause and play icons is visible at a time.
            isShow(false, findViewById<ImageView>(R.id.imv_audio_pause_music))
            isShow(true, findViewById<ImageView>(R.id.imv_audio_play_music))
            pause()
        }

        findViewById<ImageView>(R.id.imv_audio_play_music).setOnClickListener {
            isShow(false, findViewById<ImageView>(R.id.imv_audio_play_music))
            isShow(true, findViewById<ImageView>(R.id.imv_audio_pause_music))
            play()
        }

        findViewById<AppCompatImageView>(R.id.imv_main_book).setOnClickListener { setBookmarkState(this, true) }

        findViewById<AppCompatImageView>(R.id.imv_main_book_border).setOnClickListener { setBookmarkState(this, false) }

        findViewById<AppCompatImageView>(R.id.imv_main_search).setOnClickListener {
            // Old results are cleared before the search bar is toggled, so a reopened search
            // starts empty.
            searchAdapter.removeAllData()
            SearchViewUtils.handleToolBar(applicationContext, findViewById<CardView>(R.id.cardView_search), findViewById<MEditText>(R.id.et_search), findViewById<AppCompatImageView>(R.id.imv_main_notificaion))

        }
        findViewById<ImageView>(R.id.clearSearch).setOnClickListener {
            searchAdapter.removeAllData()
            SearchViewUtils.handleToolBar(applicationContext, findViewById<CardView>(R.id.cardView_search), findViewById<MEditText>(R.id.et_search), findViewById<AppCompatImageView>(R.id.imv_main_notificaion))
        }
        findViewById<MEditText>(R.id.et_search).addTextChangedListener(SearchTextWatcher(this))

    }


}
