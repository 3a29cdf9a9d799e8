package org.welvoria.school.view

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.ExifInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.grumpyshoe.module.pushmanager.PushManager
import com.grumpyshoe.module.pushmanager.impl.PushManagerImpl
import com.werb.library.MoreAdapter
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.FileUtils.DialogSelectedFile
import ir.hamiResane.lib.Core.FileUtils.Voice
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.Utils
import java.io.File
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.readyShortcutTiles
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.extention.versionCode
import org.welvoria.school.controller.service.InComingCallListener
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.DialogRatingBar
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Update
import org.welvoria.school.view.fragment.authentication.UpdateFragment
import org.welvoria.school.view.fragment.content.MessageFragment

class MainActivity : AppCompatActivity()
        , BaseFragment.FragmentNavigation
        , BaseBottomDialogFragment.FragmentNavigation
        , HasAndroidInjector {
    companion object {
        private var instance: MainActivity? = null
        fun applicationContext(): MainActivity {
            // Throws if called before onCreate has stored an instance, or after that instance is
            // gone; callers must run only while this activity exists.
            return instance!!
        }
    }

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    internal lateinit var profileDetails: Profile
    internal lateinit var appDetails: AppDetails

    private val pushManager: PushManager = PushManagerImpl
    private var token = ""
    private var adapter: MoreAdapter = MoreAdapter()
    internal var searchAdapter: MoreAdapter = MoreAdapter()
    internal val mHandler = Handler()
    internal var drawerList: List<Drawer> = ArrayList()
    internal var fragNavController: FragNavController = FragNavController(supportFragmentManager, R.id.container)
    private lateinit var fileName: File
    private lateinit var exif: ExifInterface
    private lateinit var mediaPlayer: MediaPlayer
    private var frgManager: FragmentManager? = null
    private var profilePhoto = ""
    private var dialog: DialogSelectedFile? = null
    private var ratingDialog: DialogRatingBar? = null
    private var selectedUri: Uri? = null
    private var voice: Voice? = null
    private var doubleBackToExitPressedOnce = false

    private var beforeVideoTag = "before_video_frag"
    private var beforeVideoFrgTrans: FragmentTransaction? = null
    private var videoCanClose = false
    lateinit var videoBottomSheet: BottomSheetBehavior<View>

    // shown when the network is unavailable
    private var netRunnableMsg = Runnable {
        showMessage(this, null, header = getString(R.string.internet_error)
                , btnCaption1 = getString(R.string.try_again)
                , btnCaption2 = getString(R.string.diconfirm)
                , function = {})
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        getStatusBarHeight()

        initSignalR()

        InComingCallListener.instance().registerPhoneListener(this@MainActivity)
        // Positions are reset to 0 on every creation, including recreation with saved state.
        AppSchema.instance!!.activityContext = this
        AppSchema.instance!!.currentPosition = 0
        AppSchema.instance!!.prevPosition = 0
        // Set only after AppSchema holds this activity, so applicationContext() callers see a
        // set-up schema.
        instance = this
        profilePhoto = MSharePk.getString(this, AppSchema.instance!!.picFile, "")!!

        // token resolver (FireBase)
        pushManager.register(this, {
            token = it
            setFireBaseId()
        }, {})

        initNotification()
        loadApp(savedInstanceState)
        // Synthetic view accessors need setContentView to have run first.
        imv_main_drawer.setOnClickListener { drawer_layout.openDrawer(GravityCompat.END) }
        imv_main_notificaion.setOnClickListener {
            setHeaderTitle(getString(R.string.admin_msg))
            MApp.dataParser.pageHistory!!.add(createTileForHistory(getString(R.string.admin_msg)))
            // Pushes MessageFragment only when the current fragment's tag does not already contain
            // that name, so repeated taps don't stack copies. Throws if there is no current
            // fragment or its tag is null.
            if (fragNavController.currentFrag!!.tag!!.contains("MessageFragment").not())
                fragNavController.pushFragmentSaveCurrent(MessageFragment.newInstance())
        }
        // init video bottom dialog
        videoBottomSheet = BottomSheetBehavior.from(bottom_sheet_video)
        frgManager = supportFragmentManager
        readyShortcutTiles(true)
        initSendLogWorker(0, LogType.Action, LogPosition.LoadApp)
    }

    private fun initSignalR() {
        SignalRWebSocket.instance(MApp.applicationContext()).connectToHub(Utils.instance.getuserToken(getMobile(this), MApp.dataParser.appKey))
    }

    private fun getStatusBarHeight() {
        // status bar height
        val res: Int
        var statusBarHeight = 0
        // getIdentifier returns 0 when no such resource exists, which leaves the stored height at
        // 0.
        res = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = if (res > 0) {
            resources.getDimensionPixelSize(res)
        } else 0

        AppSchema.instance!!.statusBarHeight = statusBarHeight
    }

    private fun initNotification() {
        val mNotificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26 (O). Recreating a channel with an existing
        // id does not reset an importance the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                    NotificationChannel("default_channel", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT)
            )
            mNotificationManager.createNotificationChannel(
                    NotificationChannel("channel_global_notifications", "Global Channel", NotificationManager.IMPORTANCE_DEFAULT)
            )
            mNotificationManager.createNotificationChannel(
                    NotificationChannel("channel_reminder_notifications", "Reminder Channel", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    // Does nothing when no update is set. Prompts only when the offered versionCode is strictly
    // greater: 42 against an installed 41 prompts, 41 against 41 does not.
    private fun checkAppUpgrade() {
        if (AppSchema.instance!!.appUpdate != null) {
            val update = AppSchema.instance!!.appUpdate as Update
            if (update.versionCode > versionCode) {
                // A forced upgrade opens UpdateFragment at once. Otherwise it opens only if the
                // user confirms the dialog.
                if (update.forceUpgrade)
                    fragNavController.pushFragment(UpdateFragment.newInstance(update))
                else {
                    showMessage(this@MainActivity, null, header = getString(R.string.update_permission_msg)
                            , btnCaption1 = getString(R.string.yes)
                            , btnCaption2 = getString(R.string.no)
                            , function = {
                        fragNavController.pushFragment(UpdateFragment.newInstance(update))
                    })
                }
            }
        }
    }

}
