/*
 * Runs the app's main screen. onCreate starts a coroutine that reads settings, drawer items,
 * notifications and the profile from the local database on the IO dispatcher. If settings exist,
 * it builds the toolbar, the drawer and a HomeFragment root on fragNavController; otherwise it
 * forces a logout. Tile clicks and other app signals arrive as EventBus events. eventOnClick,
 * onPushEvent and loadAppEvent route them to pushed fragments, dialogs, the audio player or the
 * video sheet shown before a tile opens. Most pushes also add an entry to
 * MApp.dataParser.pageHistory and set AppSchema.homeId, and onBackPressed removes one entry per
 * popped fragment. The EventBus registration and the SignalR connection exist only between
 * onResume and onPause.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.view

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.ExifInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.grumpyshoe.module.pushmanager.PushManager
import com.grumpyshoe.module.pushmanager.impl.PushManagerImpl
import com.werb.library.MoreAdapter
import com.werb.library.link.RegisterItem
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.FileUtils.DialogSelectedFile
import ir.hamiResane.lib.Core.FileUtils.Voice
import ir.hamiResane.lib.Core.StatusBarUtil
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.StackFragment.FragNavTransactionOptions
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.BottomDialog
import ir.hamiResane.lib.view.BottomPicker.TedBottomPicker
import ir.hamiResane.lib.view.CircleImageView
import ir.hamiResane.lib.view.JTextView
import ir.hamiResane.lib.view.LikeView.LikeView
import ir.hamiResane.lib.view.MEditText
import ir.hamiResane.lib.view.MTextView
import ir.hamiResane.lib.view.MTextViewBold
import ir.hamiResane.lib.view.Permission.MPermission
import ir.hamiResane.lib.view.Permission.PermissionCallback
import ir.hamiResane.lib.view.Permission.PermissionItem
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.DrawerAdapter
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseBottomDialogFragment
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.core.SearchViewUtils
import org.welvoria.school.controller.extention.TileEventClick
import org.welvoria.school.controller.extention.appForceLogOut
import org.welvoria.school.controller.extention.consume
import org.welvoria.school.controller.extention.convertTilesToPageAdp
import org.welvoria.school.controller.extention.createPicProfileRand
import org.welvoria.school.controller.extention.createTemplateApi
import org.welvoria.school.controller.extention.getDataFromString
import org.welvoria.school.controller.extention.getDisplayHeight
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.getTileById
import org.welvoria.school.controller.extention.getVersionName
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.loadAppData
import org.welvoria.school.controller.extention.loadImage
import org.welvoria.school.controller.extention.openUrlInChrome
import org.welvoria.school.controller.extention.readyShortcutTiles
import org.welvoria.school.controller.extention.setLike
import org.welvoria.school.controller.extention.setUnLike
import org.welvoria.school.controller.extention.shareLink
import org.welvoria.school.controller.extention.showLoading
import org.welvoria.school.controller.extention.showMessage
import org.welvoria.school.controller.extention.versionCode
import org.welvoria.school.controller.service.InComingCallListener
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.DialogRatingBar
import org.welvoria.school.controller.utils.createTileForHistory
import org.welvoria.school.controller.utils.openPdfIntentAction
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.Transactions
import org.welvoria.school.model.Update
import org.welvoria.school.model.enums.ExamType
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.model.eventDataModels.FragmentEventData
import org.welvoria.school.model.signalr.SignalRPositions
import org.welvoria.school.model.signalr.SignalRSetPosition
import org.welvoria.school.mvvm.ui.fragment.comment.CommentFragment
import org.welvoria.school.mvvm.ui.fragment.discuss.DiscussFragment
import org.welvoria.school.mvvm.ui.fragment.invitation.InvitationBottomSheetFragment
import org.welvoria.school.mvvm.ui.fragment.rate.RateBottomFragment
import org.welvoria.school.mvvm.ui.fragment.shop.cart.ShoppingCartFragment
import org.welvoria.school.mvvm.ui.fragment.shop.factors.ShoppingFactorsFragment
import org.welvoria.school.mvvm.ui.fragment.shop.receipt.ReceiptCartFragment
import org.welvoria.school.mvvm.ui.fragment.survey.SurveyFragment
import org.welvoria.school.mvvm.ui.fragment.wallet.WalletFragment
import org.welvoria.school.v2.ui.feedback.FeedbackFragment
import org.welvoria.school.view.activity.SplashActivity
import org.welvoria.school.view.fragment.HomeFragment
import org.welvoria.school.view.fragment.authentication.UpdateFragment
import org.welvoria.school.view.fragment.content.BookFragment
import org.welvoria.school.view.fragment.content.ExamFragment
import org.welvoria.school.view.fragment.content.FavFragment
import org.welvoria.school.view.fragment.content.HtmlFragment
import org.welvoria.school.view.fragment.content.LiveStreamFragment
import org.welvoria.school.view.fragment.content.MessageFragment
import org.welvoria.school.view.fragment.content.PdfRenderFragment
import org.welvoria.school.view.fragment.content.QrCodeFragment
import org.welvoria.school.view.fragment.content.ReservationFragment
import org.welvoria.school.view.fragment.content.SimpleLiveFragment
import org.welvoria.school.view.fragment.content.VideoFragment
import org.welvoria.school.view.fragment.content.VirtualClassFragment
import org.welvoria.school.view.fragment.content.WebFragment
import org.welvoria.school.view.fragment.content.WebRTCFragment
import org.welvoria.school.view.fragment.content.drawer.EditProfileFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity that hosts the fragment stack, keeps the SignalR socket and EventBus registration tied
 * to the foreground state, and plays a video in a bottom sheet before a tile opens.
 *
 * Hosts the app's fragment back stack through fragNavController and supplies Dagger injection to
 * its fragments.
 */
@Suppress("LocalVariableName", "NAME_SHADOWING")
class MainActivity : AppCompatActivity()
        , BaseFragment.FragmentNavigation
        , BaseBottomDialogFragment.FragmentNavigation
        , HasAndroidInjector {
    // Holds the most recently created MainActivity so code without a reference to it can reach it.
    // currentActivity() throws NullPointerException if no instance has run onCreate yet.
    companion object {
        private var instance: MainActivity? = null
        fun currentActivity(): MainActivity {
            return instance!!
        }
    }

    // Dagger must fill this before any hosted fragment asks androidInjector() for it. Reading it
    // earlier throws UninitializedPropertyAccessException.
    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    // Assigned in initData. The editProfile push event reads it, so that event must not arrive
    // before loadApp's coroutine has finished.
    internal lateinit var profileDetails: Profile
    // Assigned on the main thread once loadApp's database read returns, even on the logout path.
    // setActionBarState and several event branches read it and throw
    // UninitializedPropertyAccessException if they run earlier.
    lateinit var appDetails: AppDetails

    private val pushManager: PushManager = PushManagerImpl
    // Filled by the push registration success callback in onCreate, then sent to the server as
    // plain text by setFireBaseId.
    private var token = ""
    // Drives the drawer RecyclerView. initDrawer registers one row type on it and loads the drawer
    // items into it.
    private var adapter: MoreAdapter = MoreAdapter()
    // Search results adapter. The search icon, the clear button and the searchClose event each
    // empty it before toggling the search bar.
    var searchAdapter = MoreAdapter()
    // Created during construction, so it posts to the main looper. It carries the delayed
    // network-error dialog and is the handler stopMusicPlayer removes the music progress runnable
    // from.
    val mHandler = Handler()
    // Replaced in initDrawer by the same list the drawer adapter shows. OpenWebPageAction indexes
    // it by adapter position, so the two must stay the same list.
    var drawerList: MutableList<Drawer> = ArrayList()
    // Created first in onCreate. Every push, pop and state save goes through it, and it must exist
    // before loadApp's coroutine calls initData.
    lateinit var fragNavController: FragNavController
    // The file that SubmitFile uploads. The video picker sets it from the chosen uri's path, and
    // stopVoiceRec sets it to the last recording.
    var fileName: File? = null
    private lateinit var exif: ExifInterface
    // At most one player is kept. Each audio branch of eventOnClick resets and releases the
    // current player before loadMusicDetail creates the next one.
    var mediaPlayer: MediaPlayer? = null
    // Same object as supportFragmentManager, set in onCreate. The pre-roll VideoFragment
    // transactions and the media pickers use it.
    private var frgManager: FragmentManager? = null
    private var profilePhoto = ""
    private var dialog: DialogSelectedFile? = null
    private var ratingDialog: DialogRatingBar? = null
    private var selectedUri: Uri? = null
    // Replaced with a fresh Voice each time ShowUploadDialog runs. startVoiceRec and stopVoiceRec
    // dereference it with !!, so they throw if the upload dialog was never opened.
    private var voice: Voice? = null
    // Set by the first back press at the root and cleared 2000 ms later. A second press while it
    // is still true lets the activity close.
    internal var doubleBackToExitPressedOnce = false

    // Tag of the pre-roll VideoFragment placed in fl_main_media_container. destroyVideo looks the
    // fragment up by this tag, so the two must match.
    private var beforeVideoTag = "before_video_frag"
    private var beforeVideoFrgTrans: FragmentTransaction? = null
    // Set on every slide event, true once the offset reaches -0.5 or lower. onStateChanged closes
    // the video on collapse only while it is true.
    private var videoCanClose = false
    lateinit var videoBottomSheet: BottomSheetBehavior<View>

    private val drawerClickListener = DrawerClickListener(this)
    // Run once when the audio player is prepared, and removed from mHandler in stopMusicPlayer.
    private val mRunnable: Runnable = MusicProgressRunnable(this)

    // shown when the network is unavailable
    private var netRunnableMsg = Runnable {
        // Posted through mHandler with a one-second delay by the loadAppNetProblem event. Its
        // retry button has an empty callback, so the dialog only informs.
        showMessage(this, null, content = getString(R.string.internet_error)
                , positiveTxt = getString(R.string.try_again)
                , negativeTxt = getString(R.string.diconfirm)
                , positiveCallBack = {})
    }

    // Suspends the caller until the DAO has inserted or updated the given transactions on the IO
    // dispatcher. It must be called from a coroutine, and it throws if the database is null.
    suspend fun insertTransactions(transArrayList: List<Transactions>){
        withContext(Dispatchers.IO) {

            MApp.getDatabase()!!.appDao.insertAndUpdateTranaction(transArrayList)

        }
    }

    // Invoking an instance calls finish(). Because finish is overridden below, on API 21 and later
    // this also removes the task.
    inner class ExitActivityAction {

        operator fun invoke() {
            finish()
        }
    }

    // Forwards the upload dialog's callbacks to this activity's picker and recorder methods. It
    // keeps urlAddress and serverId so SubmitFile can build the upload method path from them.
    private inner class IntentFileListener(
        private val urlAddress: String,
        private val serverId: Int
    ) :
        DialogSelectedFile.IntentFile {

        override fun selectedImage() {
            selectImage()
        }

        override fun selectedVedio() {
            selectVideo()
        }

        override fun startRecording() {

            startVoiceRec()
        }

        override fun stopRecording() {
            stopVoiceRec()
        }

        /**
         * Shows the loading view, builds the auth token and the method path, wraps fileName as one
         * multipart part and enqueues the request. For example, urlAddress "api/Upload/" with
         * serverId 15 gives the path text "api/Upload/15" before getMethode processes it.
         */
        override fun SubmitFile() {

            try {
                showLoading(findViewById<View>(R.id.main_loading_view), findViewById<LottieAnimationView>(R.id.anim_loading))
                val service = ApiService.getApiInterface()
                // The token is derived from the stored mobile number and the app key, the same
                // pair every request in this class uses.
                val userToken = Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()),MApp.getDataParser().appKey)
                val methode = Utils.getInstance().getMethode(MApp.getDataParser().appKey, urlAddress+serverId.toString())

                // a missing file ends up in the catch below like any other failure
                val file = fileName!!
                // The form field name comes from AppSchema's avatar name, and the part carries the
                // file's own name with a multipart/form-data body read from the file.
                val fileToUpload = MultipartBody.Part.createFormData(
                    AppSchema.getInstance().avatar,
                    file.name,
                    RequestBody.create(MediaType.parse("multipart/form-data"), file)
                )

                // Retrofit on Android delivers the callback on the main thread, so
                // SubmitFileCallback can touch views directly.
                service.requestfile(userToken,methode , fileToUpload)
                    .enqueue(SubmitFileCallback())
            } catch (e: Exception) {
                // Reached for synchronous failures before the request is queued, such as a null
                // fileName. The loading view is hidden here because no callback will run.
                hideLoading(findViewById<View>(R.id.main_loading_view), findViewById<LottieAnimationView>(R.id.anim_loading))
                Toast.makeText(MApp.applicationContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show()

            }

        }

        private inner class SubmitFileCallback : Callback<JsonObject> {


            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // A successful response with a body shows the sent toast; an error status or an
                // empty body shows the server error, as a failure does.
                if (response.isSuccessful && response.body() != null){
                    hideLoading(findViewById<View>(R.id.main_loading_view), findViewById<LottieAnimationView>(R.id.anim_loading))
                    Toast.makeText(
                        MApp.applicationContext(),
                        getString(R.string.send_successfully),
                        Toast.LENGTH_SHORT
                    ).show()
                } else onFailure(call, Throwable(response.message()))
            }

            /**
             * onResponse also routes error statuses and empty bodies here, wrapping
             * response.message() in a Throwable, so the loading view is hidden and the error toast
             * shown in one place.
             */
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                hideLoading(findViewById<View>(R.id.main_loading_view), findViewById<LottieAnimationView>(R.id.anim_loading))
                Toast.makeText(
                    MApp.applicationContext(),
                    getString(R.string.server_error),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }

    }

    inner class OpenHomeAction(private val content: String) {

        /**
         * Navigation happens inside the constructor, so creating an OpenHomeAction is enough to
         * open the page. No separate action() call is needed.
         */
        init {
            action()
        }

        fun action() {

            // homeId is set before the coroutine and the push, so the HomeFragment created below
            // can already read the new id.
            AppSchema.getInstance().setHomeId(content)
            try {
                GlobalScope.launch(Dispatchers.Main){
                    var tile: FullTiles? = null
                    withContext(Dispatchers.IO) {

                            // History is only updated when pageHistory exists. content must be a
                            // decimal tile id, because it goes through Integer.parseInt.
                            if (MApp.getDataParser().pageHistory != null) {
                                tile = getTileById(Integer.parseInt(content));
                                if (tile != null && tile!!.serverId != 0) {
                                    // add the tile to the history only once
                                    var empty=true
                                    // Duplicate check by serverId. For example, with history ids
                                    // [3, 7] and content "7", empty ends false and nothing is
                                    // added.
                                    for (item in MApp.getDataParser().pageHistory!!){
                                        if ( (Integer.parseInt(content)==item.serverId))
                                            empty=false
                                    }
                                    if (empty){
                                        MApp.getDataParser().pageHistory!!.add(getTileById(Integer.parseInt(content)))

                                    }

                                } else {

                                    // When the tile is not found or its serverId is 0, a blank
                                    // FullTiles is added instead, so there is still one history
                                    // entry for the pushed page.
                                    MApp.getDataParser().pageHistory!!.add(FullTiles())
                                }
                            }

                    }
                    // Runs on Main after the IO block returns, so it sees the fragment that was
                    // pushed at the end of action().
                    setActionBarState()

                }
            } catch (e: Exception) {
            }
            // The push runs right after the coroutine is launched, not after it finishes, so the
            // history entry and the action-bar update land after the fragment is on the stack. The
            // tag is "serverId" plus content, e.g. "serverId12".
            fragNavController.pushFragmentSaveCurrent(
                    HomeFragment.newInstance(appDetails),null, "serverId" + content
            )
        }

    }
    inner class OpenWebPageAction (private val position: Int ) {

        fun action() {

            // The drawer entry at position must have a non-null title, because both the history
            // entry and the header use it.
            MApp.getDataParser().pageHistory!!.add(createTileForHistory(drawerList[position].title!!))

            setHeaderTitle(drawerList[position].title)


            // createTemplateApi's result is written back into the drawer entry itself, so a second
            // click on the same row passes the already rewritten text through createTemplateApi
            // again.
            drawerList[position].eventData= createTemplateApi( drawerList[position].eventData!!,drawerList[position].id!!,"")

            // The WebFragment receives a TileAdapterModel built only from the rewritten eventData
            // string.
            fragNavController.pushFragmentSaveCurrent(WebFragment.newInstance(   TileAdapterModel(
                drawerList[position].eventData.toString(), )))


        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must be created before loadApp. initData, which loadApp's coroutine calls, sets the root
        // fragments on it.
        fragNavController = FragNavController(supportFragmentManager, R.id.container)

        // Stores the status bar height in AppSchema. runBeforeVideo later subtracts it from the
        // display height.
        getStatusBarHeight()

        // Paired with unregisterPhoneListener in onDestroy.
        InComingCallListener.instance().registerPhoneListener(this@MainActivity)
        // AppSchema keeps this activity as its context, and both navigation positions start at 0.
        AppSchema.instance!!.activityContext = this
        AppSchema.instance!!.currentPosition = 0
        AppSchema.instance!!.prevPosition = 0
        // Set only after AppSchema holds this activity, so currentActivity() callers see a
        // set-up schema.
        instance = this
        // Restores the saved profile picture name from preferences. The key comes from
        // AppSchema.picFile and the default is an empty value.
        profilePhoto = MSharePk.getString(this, AppSchema.instance!!.picFile, "")!!

        // token resolver (FireBase)
        pushManager.register(this, {
            // Success callback. It keeps the push token and sends it to the server at once. The
            // failure callback is empty.
            token = it
            setFireBaseId()
        }, {})

        // Channels must exist before notifications are posted to them on API 26 and later.
        initNotification()
        // Starts an async load and returns at once. Views that depend on settings are configured
        // later in initData.
        loadApp(savedInstanceState)
        // The drawer opens from the END edge, which is also the edge onBackPressed checks and
        // closes.
        imv_main_drawer.setOnClickListener { drawer_layout.openDrawer(GravityCompat.END) }
        imv_main_notificaion.setOnClickListener {
            setHeaderTitle(getString(R.string.admin_msg))
            MApp.dataParser.pageHistory!!.add(createTileForHistory(getString(R.string.admin_msg)))
            // Pushes MessageFragment only when the current fragment's tag does not already contain
            // that class name. The history entry above is added either way.
            if (fragNavController.currentFrag!!.tag!!.contains("MessageFragment").not())
                fragNavController.pushFragmentSaveCurrent(MessageFragment.newInstance())
        }
        // init video bottom dialog
        videoBottomSheet = BottomSheetBehavior.from(bottom_sheet_video)
        // loadApp's coroutine is dispatched to Main, so it starts only after onCreate returns.
        // That is why frgManager and videoBottomSheet, set here after loadApp was called, are
        // already assigned when initData runs.
        frgManager = supportFragmentManager
        readyShortcutTiles(true)
        // Logs an app-load action through the send-log worker.
        initSendLogWorker(0, LogType.Action, LogPosition.LoadApp)
    }

    // Connects the shared SignalR socket with the user token. onResume calls this each time,
    // because onPause tears the connection down.
    private fun initSignalR() {
        SignalRWebSocket.instance(MApp.applicationContext()).connectToHub(Utils.instance.getuserToken(getMobile(this), MApp.dataParser.appKey))
    }

    // Looks up the platform's status_bar_height dimension. When the lookup returns 0 it stores 0,
    // so later height math simply subtracts nothing.
    private fun getStatusBarHeight() {
        // status bar height
        val res: Int
        var statusBarHeight = 0
        res = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusBarHeight = if (res > 0) {
            resources.getDimensionPixelSize(res)
        } else 0

        AppSchema.instance!!.statusBarHeight = statusBarHeight
    }

    // On API 26 and later it registers three channels with default importance. Creating a channel
    // whose id already exists does not make a duplicate, so this can run on every onCreate.
    private fun initNotification() {
        val mNotificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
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

    // Does nothing unless AppSchema holds an update whose versionCode is newer than the installed
    // one. For example, update 42 against installed 40 pushes UpdateFragment directly when
    // forceUpgrade is true, and otherwise asks first.
    private fun checkAppUpgrade() {
        if (AppSchema.instance!!.appUpdate != null) {
            // The stored value is cast, which throws ClassCastException if AppSchema holds
            // anything other than an Update.
            val update = AppSchema.instance!!.appUpdate as Update
            if (update.versionCode > versionCode) {
                if (update.forceUpgrade)
                    fragNavController.pushFragment(UpdateFragment.newInstance(update))
                else {
                    showMessage(this@MainActivity, null, content = getString(R.string.update_permission_msg)
                            , positiveTxt = getString(R.string.yes)
                            , negativeTxt = getString(R.string.no)
                            , positiveCallBack = {
                        fragNavController.pushFragment(UpdateFragment.newInstance(update))
                    })
                }
            }
        }
    }

    // Reads settings, notifications, drawers and profile on IO, builds AppDetails, and then on
    // Main either sets up the screen or forces a logout when no settings row exists.
    private fun loadApp(savedInstanceState: Bundle?) {
        GlobalScope.async(Dispatchers.Main) {
            val appDao = MApp.getDatabase()!!.appDao
            val profileDao = MApp.getDatabase()!!.profileDao
            var settings: Settings? = null
            lateinit var app: AppDetails
            var profile: Profile? = null
            withContext(Dispatchers.IO) {
                settings = appDao.getSettings()
                val notifications = appDao.getNotifications()
                val drawers = appDao.getDrawers().toMutableList()
                profile = profileDao.getProfile()
                // profile!! throws inside the IO block when no profile is stored, so AppDetails is
                // built only with a profile present.
                app = AppDetails(notifications, drawers, settings, profile, profile!!.score)
            }
            // Assigned before the settings check, so appDetails is set even when the logout path
            // is taken.
            appDetails = app
            if (settings != null)
                initData(app, profile!!, settings!!, savedInstanceState)
            else {
                try {
                    // Any exception from the logout call is caught and logged under the
                    // "ForceLogOut" tag.
                    appForceLogOut(this@MainActivity, SplashActivity())
                } catch (e: Exception) {
                    Log.e("ForceLogOut", e.message)
                }
            }
        }
    }

    // Saves the fragment stack so that initialize in initData can restore it from
    // savedInstanceState after recreation.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        fragNavController.onSaveInstanceState(outState)
    }

    // Order matters here. The root fragments and transaction options are set before initialize,
    // which picks the starting tab from AppSchema.indexHome and restores any saved stack.
    // Listeners are attached only after that.
    private fun initData(app: AppDetails, profile: Profile, settings: Settings, savedInstanceState: Bundle?) {
        initActionBar(settings)
        AppSchema.getInstance().toolbarBackground = settings.barColor.toString()
        AppSchema.getInstance().themeBackground = settings.barColor.toString()
        // Color.parseColor throws on text it cannot parse, so only values containing "#" are
        // tried. For example, "#333333" is used, while null, empty or "blue" gives white.
        findViewById<MTextViewBold>(R.id.tv_main_header_title).setTextColor(Color.parseColor(if (!settings.toolbarFontColor.isNullOrEmpty() && settings.toolbarFontColor?.contains("#")!!) settings.toolbarFontColor else "#ffffff"))
        findViewById<MTextView>(R.id.tv_bottom_desc).setTextColor(Color.parseColor(if (!settings.toolbarFontColor.isNullOrEmpty() && settings.toolbarFontColor?.contains("#")!!) settings.toolbarFontColor else "#ffffff"))
        // The footer shows the app name with the version name in parentheses.
        findViewById<MTextView>(R.id.tv_bottom_ver).text = resources.getString(R.string.app_name) + " (" + getVersionName() + ")"
        val fragments = listOf(HomeFragment.newInstance(app))
        fragNavController.setRootFragments(fragments)
        fragNavController.defaultTransactionOptions = FragNavTransactionOptions.newBuilder()
            .customAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            .build()
        profileDetails = profile
        fragNavController.initialize(AppSchema.getInstance().indexHome, savedInstanceState)
        initDrawer(app)

        // Dragging the video sheet far enough down closes the video
        videoBottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // The slide offset runs from 0 at collapsed to -1 at hidden. A drag to -0.6 marks the
            // video closable, and reaching -1 closes it at once.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                videoCanClose = slideOffset <= -0.5f
                if (slideOffset <= -1.0f) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    // A peek height of 0 keeps the collapsed sheet from showing a strip, and the
                    // sheet view is then set to GONE.
                    videoBottomSheet.peekHeight = 0
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }

            // A collapse closes the video only after a drag past the half-way mark. A collapse set
            // by code, as onBackPressed does, leaves videoCanClose as it was.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && videoCanClose) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    videoBottomSheet.peekHeight = 0
                    destroyVideo()
                    findViewById<View>(R.id.bottom_sheet_video).visibility = View.GONE
                }
            }

        })

        // The pause and play buttons swap visibility with each other and pause or resume the same
        // MediaPlayer.
        findViewById<ImageView>(R.id.imv_audio_pause_music).setOnClickListener {
            isShow(false, findViewById<ImageView>(R.id.imv_audio_pause_music))
            isShow(true, findViewById<ImageView>(R.id.imv_audio_play_music))
            pause()
        }

        findViewById<ImageView>(R.id.imv_audio_play_music).setOnClickListener {
            isShow(false, findViewById<ImageView>(R.id.imv_audio_play_music))
            isShow(true, findViewById<ImageView>(R.id.imv_audio_pause_music))
            play()
        }

        // A tap on the filled icon sends bookState false, and a tap on the outline icon sends
        // true.
        findViewById<AppCompatImageView>(R.id.imv_main_book).setOnClickListener { setBookmarkState(this, false) }

        findViewById<AppCompatImageView>(R.id.imv_main_book_border).setOnClickListener { setBookmarkState(this, true) }

        // Clears old results first, then lets SearchViewUtils toggle the search card against the
        // notification icon. The clear button below does the same.
        findViewById<AppCompatImageView>(R.id.imv_main_search).setOnClickListener {
            searchAdapter.removeAllData()
            SearchViewUtils.handleToolBar(applicationContext, findViewById<CardView>(R.id.cardView_search), findViewById<MEditText>(R.id.et_search), findViewById<AppCompatImageView>(R.id.imv_main_notificaion))

        }
        findViewById<ImageView>(R.id.clearSearch).setOnClickListener {
            searchAdapter.removeAllData()
            SearchViewUtils.handleToolBar(applicationContext, findViewById<CardView>(R.id.cardView_search), findViewById<MEditText>(R.id.et_search), findViewById<AppCompatImageView>(R.id.imv_main_notificaion))
        }
        findViewById<MEditText>(R.id.et_search).addTextChangedListener(SearchTextWatcher(this))

    }

    // A null, empty or "trans"-containing bar color gives a black status bar over a glass-shadow
    // toolbar, and rl_master keeps its layout. Any other value colors both, and only in that case
    // rl_master is placed below ll_header.
    private fun initActionBar(settings: Settings) {

        val barColor = settings.barColor
        val isTransparent = barColor != null && barColor.contains("trans") == true

        if (barColor.isNullOrEmpty() || isTransparent) {

            StatusBarUtil.setColor(this, Color.parseColor("#000000"), 20)
            findViewById<RelativeLayout>(R.id.rl_toolbar_back)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.glass_shadow))
        } else {

            var color = "#ffffff"
            // Only values starting with "#" are used as the color. For example, "#1565C0" is kept,
            // while "blue" falls back to white.
            if (!barColor.isNullOrEmpty() && barColor.startsWith("#"))
                color = barColor

            StatusBarUtil.setColor(this, Color.parseColor(color), 20)
            findViewById<RelativeLayout>(R.id.rl_toolbar_back).setBackgroundColor(Color.parseColor(color))

            // A full-size layout rule below ll_header replaces rl_master's existing params, so any
            // earlier rules on it are dropped.
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            params.addRule(RelativeLayout.BELOW, R.id.ll_header)
            findViewById<RelativeLayout>(R.id.rl_master).layoutParams = params
        }

        findViewById<AppCompatImageView>(R.id.imv_main_notificaion).visibility =
            if (settings.showMessageIcon) View.VISIBLE else View.GONE

        // The bookmark container is only ever hidden here. The showBookIcon event is what makes it
        // visible again.
        if (!settings.showBookIcon)
            findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE

        findViewById<AppCompatImageView>(R.id.imv_main_search).visibility =
            if (settings.showSearchIcon) View.VISIBLE else View.GONE
    }

    // Lowercases the query with the default locale and wraps it in % wildcards for a LIKE match.
    // For example, "Math" becomes "%math%". Null rows are dropped and any DAO exception yields an
    // empty list, but a null query throws at the !!.
    suspend fun filterTiles(query: String?): List<FullTiles> {

        var queryResult: List<FullTiles> = emptyList()
        val q = query!!.lowercase(Locale.getDefault())
        Log.d("query string",q)
        try {
            queryResult = MApp.database!!.getFullTilesDao().filter("%${q}%").filterNotNull()
        } catch (ex: Exception) {
            // on failure the empty result is returned
        }

        try {
            for (result in queryResult)
                Log.d("Tiles Result", result.title)

        } catch (ex: Exception) {
        }

        return queryResult
    }

    // Both fragment navigation interfaces map onto the same fragNavController, so the dialog
    // variants below behave exactly like these.
    override fun pushFragmentSaveCurrent(fragment: Fragment) {
        fragNavController.pushFragmentSaveCurrent(fragment)
    }

    override fun pushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    override fun popFragment() {
        fragNavController.popFragment()
    }

    override fun dialogPushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    override fun dialogPushFragmentSaveCurrent(fragment: Fragment) {
        fragNavController.pushFragmentSaveCurrent(fragment)
    }

    override fun dialogPopFragment() {
        fragNavController.popFragment()
    }

    // Posts a PLAY_VIDEO LoadAppEvent first. This activity's loadAppEvent has no branch for that
    // message, so only other subscribers act on it. It then removes the tagged fragment, but only
    // when it is a VideoFragment, after stopping its player.
    private fun destroyVideo() {

        EventBus.getDefault().post(LoadAppEvent("PLAY_VIDEO"))

        val fragment = frgManager!!.findFragmentByTag(beforeVideoTag)

        frgManager!!.run {
            val trans = beginTransaction()

            if (fragment != null) {

                if (fragment is VideoFragment) {
                    fragment.stopPlayer()
                    trans.remove(fragment)
                    // commit() schedules the removal asynchronously rather than running it at
                    // once.
                    trans.commit()
                }
            }
        }
    }

    // Fills the drawer header from the profile and loads the drawer rows. Null name parts or score
    // print as the text "null", since the template inserts them directly.
    private fun initDrawer(app: AppDetails) {

        findViewById<MTextViewBold>(R.id.tv_drawer_user_name).text = "${app.profile?.fname} ${app.profile?.lname}"

        val picStr = app.profile?.pic ?: ""
        val profileUrl = createPicProfileRand(picStr)

        // The lambda passed to loadImage hides imv_profile_avatar. When loadImage calls it is
        // decided inside loadImage.
        findViewById<CircleImageView>(R.id.imv_drawer_user_pic).loadImage(this, profileUrl, null, false, {
            findViewById<ImageView>(R.id.imv_profile_avatar).visibility = View.GONE
        })

        findViewById<MTextView>(R.id.tv_drawer_score).text = "${app.profile?.score} ${getString(R.string.score)}"

        findViewById<RecyclerView>(R.id.rc_main_drawer).layoutManager = LinearLayoutManager(this)
        // The drawer rows use row_drawer with DrawerAdapter, and each click goes to
        // drawerClickListener.
        adapter.apply {
            register(
                RegisterItem(
                    R.layout.row_drawer,
                    DrawerAdapter::class.java,
                    drawerClickListener
                )
            )

            startAnimPosition(1)

            loadData(app.drawerList!!)
        }

        adapter.attachTo(findViewById<RecyclerView>(R.id.rc_main_drawer))

        // The field is set to the same list the adapter was given, so drawer positions and
        // drawerList indexes match.
        drawerList = app.drawerList!!

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(DrawerListener())

        // A long press on the app info area shows the app id and the installed version code.
        findViewById<LinearLayout>(R.id.ll_app_info).setOnLongClickListener {

            Toast.makeText(this, "${AppSchema.getInstance().getAppId()} : $versionCode", Toast.LENGTH_SHORT).show()
            true
        }
    }

    private fun initProfileDetails() {

        val callback = ProfileDetailsBlock(this)

        // Runs ProfileDetailsBlock as the body of a coroutine on the main thread.
        GlobalScope.launch(Dispatchers.Main, block = callback)
    }

  override fun onBackPressed() {
    try {
      // Back handling is checked in this order: an expanded video sheet, then an open drawer, then
      // the current fragment's own handling, WebView history, the root exit check and finally the
      // page history. The early returns skip the setActionBarState call at the end.
      if (videoBottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
        videoBottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
        // The sheet collapses at once, while the fragment teardown and hiding run in a coroutine
        // after this method has returned.
        GlobalScope.launch(Dispatchers.Main) {
          // An empty switch to IO and back. Its only effect is to resume the rest of the block in
          // a later main-thread dispatch.
          withContext(Dispatchers.IO) {}
          destroyVideo()
          val bottomSheet = findViewById<View>(R.id.bottom_sheet_video)
          bottomSheet.visibility = View.GONE
        }
        // Returning here means this press neither pops a fragment nor changes the page history.
        return
      } else if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(
          GravityCompat.END
        )
      ) {
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
          GravityCompat.END
        )
        return
      } else {
        val currentFragment = fragNavController.currentFrag
        val currentFragTag = currentFragment!!.tag
        val fragment = fragNavController.currentFrag

        // When leaving a SimpleLiveFragment, the newest live history entry is removed, matching
        // the entry getLive adds when it pushes that fragment.
        val histories = MApp.dataParser.liveHistory!!
        if (histories.size != 0) {
          if (currentFragTag!!.contains("SimpleLiveFragment")) {
            val model = histories[histories.size - 1]
            histories.remove(model)
          }
        }

        // A fragment that implements CommonFunctions and returns true has consumed the press, so
        // nothing else is popped.
        if (fragment is BaseFragment.CommonFunctions && fragment.customOnBackPress()) {
          return
        }

        if (currentFragTag!!.contains("WebFragment")) {
          // AppSchema must be holding the WebView of the current WebFragment. The !! throws
          // otherwise, and the outer catch then ends the press.
          val wv = AppSchema.instance.contentWebView!!
          // Back first walks the WebView's own history. Only when no page is left does it pop the
          // fragment.
          if (wv.canGoBack()) {
            wv.goBack()
          } else {
            wv.clearHistory()
            val pageHistory = MApp.dataParser.pageHistory!!
            var tile = FullTiles()
            // For example, history [A(id 3), B(id 9)] removes B, sets homeId "3" and titles the
            // header with A. With one entry left, that entry is removed and homeId becomes "0". An
            // empty list throws at the index read, and the outer catch ends the press.
            if (pageHistory.size > 1) {
              tile = pageHistory[pageHistory.size - 1]
              pageHistory.remove(tile)
              AppSchema.instance.homeId = pageHistory[pageHistory.size - 1].serverId.toString()
            } else {
              AppSchema.instance.homeId = "0"
              tile = pageHistory[pageHistory.size - 1]
              pageHistory.remove(tile)
            }
            fragNavController.popFragment()
            if (pageHistory.size != 0) {
              // After the pop, the app name is shown when homeId is 0 and the removed tile had no
              // title. Otherwise the header shows the last remaining entry's title.
              if (AppSchema.instance.homeId.toInt() == 0 && tile.title.isNullOrEmpty()) {
                setHeaderTitle(getString(R.string.app_name))
              } else {
                setHeaderTitle(pageHistory[pageHistory.size - 1].title)
              }
            } else {
              setHeaderTitle(getString(R.string.app_name))
            }
          }
        } else {
          // At the root, or with an empty history, any audio player is released before the
          // double-press exit check.
          if (fragNavController.isRootFragment || MApp.dataParser.pageHistory!!.size < 1) {
            if (mediaPlayer != null) {
              mediaPlayer!!.reset()
              mediaPlayer!!.release()
              mediaPlayer = null
            }
            // A second back press within the delay closes the activity
            if (doubleBackToExitPressedOnce) {
              super.onBackPressed()
              return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, getString(R.string.exit_again), Toast.LENGTH_SHORT).show()
            // The 2000 ms window decides the exit. A second press 1.5 s later closes the activity,
            // while one at 2.5 s shows the toast again.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
          } else {
            // Outside a WebFragment, the same rule as above applies: remove one history entry,
            // pick the new homeId and header, and pop one fragment.
            val pageHistory = MApp.dataParser.pageHistory!!
            if (pageHistory.size >= 1) {
              if (pageHistory.size == 0) {
                fragNavController.pushFragment(HomeFragment.newInstance(appDetails))
              } else {
                var tile = FullTiles()
                if (pageHistory.size > 1) {
                  tile = pageHistory[pageHistory.size - 1]
                  pageHistory.remove(tile)
                  AppSchema.instance.homeId =
                    pageHistory[pageHistory.size - 1].serverId.toString()
                } else {
                  AppSchema.instance.homeId = "0"
                  tile = pageHistory[pageHistory.size - 1]
                  pageHistory.remove(tile)
                }
                fragNavController.popFragment()
                if (pageHistory.size != 0) {
                  if (AppSchema.instance.homeId.toInt() == 0 && tile.title.isNullOrEmpty()) {
                    setHeaderTitle(getString(R.string.app_name))
                  } else {
                    setHeaderTitle(pageHistory[pageHistory.size - 1].title)
                  }
                } else {
                  setHeaderTitle(getString(R.string.app_name))
                }
              }
            }
          }

          // After any non-returning path, if the new top fragment is a HomeFragment, the server is
          // told that the user is on HOME with the current homeId. homeId must be numeric for
          // toInt().
          val fragmentHome = fragNavController.currentFrag
          if (fragmentHome!!.tag!!.contains("HomeFragment")) {
            SignalRWebSocket
              .instance(MApp.applicationContext())
              .setSignalPosition(
                SignalRSetPosition(
                  SignalRPositions.HOME.value,
                  AppSchema.instance.homeId.toInt()
                )
              )
          }
        }
      }
    } catch (e: Exception) {
      // Any exception in the branches above, such as a null tag, an empty history or a missing
      // WebView, is printed. setActionBarState still runs afterwards.
      e.printStackTrace()
    }

    setActionBarState()
  }

    // Sends the push token as a text/plain body with the user token. Both callbacks are empty, so
    // the result is ignored either way.
    private fun setFireBaseId() {
        val apiInterface = ApiService.apiInterface
        val map = Utils.getInstance()
            .getuserToken(getMobile(), MApp.getDataParser().appKey)
        val body = RequestBody.create(MediaType.parse("text/plain"), token)
        apiInterface.sendFireBaseId(map, body).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Resumes any existing audio player. mediaPlayer?.start() does nothing when no player
        // exists.
        play()
        // The link is built here, after onCreate and after each pause, whose destroyConnection took the listener off.
        initSignalR()
        // EventBus throws if the same subscriber registers twice, so this register must stay
        // paired with the unregister in onPause.
        EventBus.getDefault().register(this)
        loadAppData()
    }

    // Only the socket and the EventBus subscription are released here. Audio keeps playing, and
    // non-sticky events posted while paused are not delivered to this activity.
    override fun onPause() {
        super.onPause()
        SignalRWebSocket.instance(MApp.applicationContext()).apply {
            destroyConnection()
        }
        EventBus.getDefault().unregister(this)
    }

    // Logs the close and tears down the socket again, in case onPause has not already done it. It
    // also removes the phone listener registered in onCreate.
    override fun onDestroy() {
        initSendLogWorker(0, LogType.Close, LogPosition.Main)
        SignalRWebSocket.instance(MApp.applicationContext()).apply {
            destroyConnection()
        }
        InComingCallListener.instance().unregisterPhoneListener()
        super.onDestroy()
    }

    // With an opaque bar, the spacer is hidden because initActionBar already placed the content
    // below the header. With a transparent bar, it is hidden only when the top fragment's tag
    // names HomeFragment, VideoFragment or LiveStreamFragment. It requires appDetails and a
    // current fragment with a tag.
    fun setActionBarState() {

        if (!appDetails.settings!!.barColor!!.contains("trans") && !appDetails.settings!!.barColor.isNullOrEmpty()) {

            findViewById<View>(R.id.v_actionbar_space).visibility = View.GONE

        } else {

            if (fragNavController.currentFrag!!.tag!!.contains("HomeFragment") || fragNavController.currentFrag!!.tag!!.contains(
                    "VideoFragment"
                ) || fragNavController.currentFrag!!.tag!!.contains("LiveStreamFragment")
            ) {
                findViewById<View>(R.id.v_actionbar_space).visibility = View.GONE
            } else {
                findViewById<View>(R.id.v_actionbar_space).visibility = View.VISIBLE
            }
        }
    }

    // Shows the sheet expanded, then on Main sets the peek height to the display height minus the
    // status bar height. For example, 2340 − 66 = 2274 px. It then starts the player.
    fun runBeforeVideo(tile: TileAdapterModel) {
        findViewById<View>(R.id.bottom_sheet_video).visibility = View.VISIBLE
        videoBottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { getStatusBarHeight() }
            videoBottomSheet.peekHeight =
                getDisplayHeight().toInt() - AppSchema.getInstance().statusBarHeight

            //********** run player **********//
            initVideoPlayer(tile)
        }

    }


    // The pre-roll player gets the tile, its beforeVideo URL and flags that hide the bar and
    // rotate controls. It is placed with a plain fragment transaction, not through
    // fragNavController, so back-stack pops never see it and only destroyVideo removes it.
    private fun initVideoPlayer(itemEvent: TileAdapterModel) {
        val vfBundle = Bundle()
        vfBundle.putSerializable("tileData", itemEvent)
        vfBundle.putString("videoUrl", itemEvent.beforeVideo)
        vfBundle.putBoolean("showBar", false)
        vfBundle.putBoolean("showRotate", false)
        vfBundle.putBoolean("beforeVideoMode", true)

        //**************** run video fragment ****************//
        val fragment = VideoFragment().apply { arguments = vfBundle }
        beforeVideoFrgTrans = frgManager!!.beginTransaction()
        beforeVideoFrgTrans!!.replace(
            R.id.fl_main_media_container,
            fragment,
            beforeVideoTag
        )
        beforeVideoFrgTrans!!.commit()
        beforeVideoFrgTrans!!.isEmpty
    }

    // Routes each tile action to its screen, dialog or player.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventOnClick(event: Event) {
        // The previous position is saved and the current one reset on every event, before any
        // branch runs.
        AppSchema.instance.prevPosition = AppSchema.instance.currentPosition
        AppSchema.instance.currentPosition = 0
        val item = event.item
        val text = event.message.toString()
        val contents = event.contents.toString()
        // Branches compare the message with AppSchema's message strings, and the first match wins.
        // Unmatched messages do nothing except the final setActionBarState call.
        when {
            text == AppSchema.instance.simple -> consume(EventOnClickAction(this, item))
            text == AppSchema.instance.shortcut -> consume { TileEventClick(item)() }
            text == AppSchema.instance.disabled -> {
            }
            // eventData must be a JSON array, and only the first element's frgName is used. For
            // example, [{"frgName":"Wallet"}] opens WalletFragment. Unknown names, an empty array
            // or bad JSON do nothing, because the catch swallows the error.
            text == "Fragment" -> consume {
                try {
                    val fragmentEventData = Gson().fromJson(item.eventData, Array<FragmentEventData>::class.java).toList()
                    // The Wallet, ShoppingFactors, ReceiptCart and Shopping branches add a history
                    // entry before pushing. Invite and AddToShopping show a bottom sheet with no
                    // history entry.
                    when (fragmentEventData[0].frgName) {
                        "Invite" -> InvitationBottomSheetFragment().show(supportFragmentManager, "")
                        "Wallet" -> {
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(WalletFragment())
                        }
                        "ShoppingFactors" -> {
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(ShoppingFactorsFragment())
                        }
                        "ReceiptCart" -> {
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(ReceiptCartFragment())
                        }
                        "Shopping" -> {
                            setHeaderTitle(item.title)
                            AppSchema.instance.homeId = item.serverId.toString()
                            MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                            fragNavController.pushFragmentSaveCurrent(
                                ShoppingCartFragment.newInstance(
                                    "",
                                    appDetails.profile!!,
                                    appDetails.settings!!
                                )
                            )
                        }
                        "AddToShopping" -> InvitationBottomSheetFragment().show(supportFragmentManager, "")
                    }
                } catch (e: Exception) {
                }
            }
            text == AppSchema.instance.formBuilder ->
                consume {
                    // The parent id and the history's last index are saved before this page's
                    // entry is added, so closeForm can later trim history back to this point.
                    AppSchema.instance.lastParentId = item.serverId
                    AppSchema.instance.pageHistoryLastIndex = MApp.dataParser.pageHistory!!.lastIndex
                    setHeaderTitle(item.title)
                    AppSchema.instance.homeId = item.serverId.toString()
                    MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                    fragNavController.pushFragmentSaveCurrent(HomeFragment.newInstance(appDetails))
                }
            text == AppSchema.instance.closeForm -> {
                // The form's fields, as its elements stored them, are saved on the server (api/SaveFormData).
                val form = Gson().fromJson(AppSchema.instance.formBuilderData, FormBuilderData::class.java)
                // Saving runs on IO without blocking the navigation below. runCatching discards
                // both the result and any failure.
                GlobalScope.launch(Dispatchers.IO) {
                    val fields = MApp.database!!.formBuilderDao.getFormFieldsByFieldNames(AppSchema.instance.formFields)
                        .filter { it.formId == form.formId }.associate { it.fieldName to it.fieldValue }
                    runCatching { ApiService.getApiInterface().saveFormData(Utils.getInstance().getuserToken(getMobile(), MApp.dataParser.appKey), form.formId, fields).execute() }
                }
                // The counter starts at 1 for the form's own fragment and grows by one per trimmed
                // history entry. For example, a saved index of 2 with the last index at 5 removes
                // three entries and pops four fragments.
                var counterCloseForm = 1
                // No trimming happens when the saved index is -1 or 0, so in that case exactly one
                // fragment is popped.
                while (AppSchema.instance.pageHistoryLastIndex != MApp.dataParser.pageHistory!!.lastIndex
                    && AppSchema.instance.pageHistoryLastIndex != -1
                    && AppSchema.instance.pageHistoryLastIndex != 0
                ) {
                    MApp.dataParser.pageHistory!!.remove(MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex])
                    counterCloseForm++
                }
                if (MApp.dataParser.pageHistory!!.size == 0) {
                    AppSchema.instance.homeId = "0"
                    setHeaderTitle(getString(R.string.app_name))
                    fragNavController.popFragments(counterCloseForm)//1 -> remove current fragment
                } else {
                    // homeId comes from the new last entry only when more than one entry remains.
                    // With exactly one left it is "0".
                    if (MApp.dataParser.pageHistory!!.size > 1) {
                        MApp.dataParser.pageHistory!!.apply {
                            AppSchema.instance.homeId = MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].serverId.toString()
                        }
                    } else {
                        AppSchema.instance.homeId = "0"
                    }
                    fragNavController.popFragments(counterCloseForm)//1 -> remove current fragment
                    if (MApp.dataParser.pageHistory!!.size == 0 || AppSchema.instance.homeId.toInt() == 0) {
                        setHeaderTitle(getString(R.string.app_name))
                    } else {
                        setHeaderTitle(MApp.dataParser.pageHistory!![MApp.dataParser.pageHistory!!.lastIndex].title)
                    }
                }
            }
            text == AppSchema.instance.rate -> consume {
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                val fragment = RateBottomFragment()
                fragment.arguments = bundle
                // The rate sheet is shown through the controller's dialog fragment manager with
                // the tile in its arguments.
                fragment.show(fragNavController.fragmentManagerForDialog, "rateBottomDialogFragment")
            }
            text == AppSchema.instance.liveRate -> consume {
                showRateDialog(item)
            }
            text == AppSchema.instance.invitation -> {
            }
            text == AppSchema.instance.searchClose -> consume {
                searchAdapter.removeAllData()
                SearchViewUtils.handleToolBar(
                    applicationContext,
                    findViewById(R.id.cardView_search),
                    findViewById(R.id.et_search),
                    findViewById(R.id.imv_main_notificaion)
                )
            }
            // Like most branches below, this one sets the header, the homeId and one history entry
            // before pushing one fragment. onBackPressed depends on that one-to-one pairing when
            // it pops.
            text == AppSchema.instance.reservation -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(ReservationFragment.newInstance(item.eventData))
            }
            text == AppSchema.instance.question -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(
                        item.eventData,
                        ExamType.EXAM,
                        contents
                    )
                )
            }
            // Same as the question branch except that ExamType is PRACTICE. Both pass the event's
            // contents through.
            text == AppSchema.instance.practice -> {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(
                    ExamFragment.newInstance(
                        item.eventData,
                        ExamType.PRACTICE,
                        contents
                    )
                )
            }
            text == AppSchema.instance.qRCode -> {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(QrCodeFragment.newInstance(item.serverId.toString()))
            }
            text == AppSchema.instance.html -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(HtmlFragment.newInstance(item.serverId.toString()))
            }
            text == AppSchema.instance.stream -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(
                    LiveStreamFragment.newInstance(
                        item,
                        item.eventData
                    )
                )
            }
            text == AppSchema.instance.videoExtension -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                fragNavController.pushFragmentSaveCurrent(fragment)
                // When the tile has a non-empty beforeVideo, the pre-roll sheet opens over the
                // VideoFragment that was just pushed.
                if (item.beforeVideo != null && item.beforeVideo!!.isNotEmpty()) {
                    runBeforeVideo(item)
                }
            }
            text == AppSchema.instance.videoFromWebView -> consume {
                setHeaderTitle(resources.getString(R.string.video_name))
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                bundle.putString("videoUrl", item.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                fragNavController.pushFragmentSaveCurrent(fragment)
            }
            // Unlike the WebView variant, homeId is left unchanged here.
            text == AppSchema.instance.videoFromSignalR -> {
                setHeaderTitle(resources.getString(R.string.video_name))
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                val bundle = Bundle()
                bundle.putSerializable("tileData", item)
                bundle.putString("videoUrl", item.eventData)
                val fragment = VideoFragment()
                fragment.arguments = bundle
                fragNavController.pushFragmentSaveCurrent(fragment)
            }
            text == AppSchema.instance.audioExtension -> consume {
                // eventData must be a JSON array of file entries. The first entry's file name is
                // appended to ApiService.file to form the URL, for example ApiService.file +
                // "a.mp3".
                val fileEventData = Gson().fromJson(item.eventData, Array<FileEventData>::class.java).toList()
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                val audioFileName = fileEventData[0].fileName
                findViewById<MTextView>(R.id.tv_audio_name).text = item.title
                loadMusicDetail(item.serverId.toString(), ApiService.file + audioFileName, item.share)
            }
            text == AppSchema.instance.audioFromWebView -> consume {
                if (mediaPlayer != null) {
                    mediaPlayer!!.reset()
                    mediaPlayer!!.release()
                    mediaPlayer = null
                }
                // Here eventData is the full audio URL, and share must be non-null.
                loadMusicDetail(item.serverId.toString(), item.eventData, item.share!!)
            }
            text == AppSchema.instance.pdfExtension -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(PdfRenderFragment.newInstance(item, contents))
            }
            text == AppSchema.instance.exFile -> consume(EventClickAction(this, item))
            text == AppSchema.instance.formExtension -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))

            }
            text == AppSchema.instance.showFavorites -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(FavFragment.newInstance(item))
            }
            text == AppSchema.instance.showBookmarks -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(BookFragment.newInstance(item))
            }
            text == AppSchema.instance.link -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                // eventData is rewritten in place before the checks. A result containing
                // "VideoCall" opens WebRTCFragment, "virtualclass" (case-sensitive) opens
                // VirtualClassFragment, and anything else opens WebFragment.
                item.eventData = createTemplateApi(item.eventData, item.serverId, "")
                if (item.eventData.contains("VideoCall")) {
                    fragNavController.pushFragmentSaveCurrent(WebRTCFragment.newInstance(item))
                }else if(item.eventData.contains("virtualclass")){
                    fragNavController.pushFragmentSaveCurrent(VirtualClassFragment.newInstance(item))
                } else {
                    fragNavController.pushFragmentSaveCurrent(WebFragment.newInstance(item))
                }
            }
            text == AppSchema.instance.gallery -> consume(ShowGalleryAction(this, item))
            text == AppSchema.instance.feedBack -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(FeedbackFragment.newInstance(item,contents))
            }
            text == AppSchema.instance.buy -> consume {
                setHeaderTitle(item.title)
                // No history entry is added. The dialog gets isBuy true only when the price is
                // above 0.
                showBuyDialog(this, item.price > 0, item.serverId.toString(), item.price.toString())
            }
            text == AppSchema.instance.forum -> consume {
                setHeaderTitle(item.title)
                AppSchema.instance.homeId = item.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(item.title, item.serverId))
                fragNavController.pushFragmentSaveCurrent(DiscussFragment.newInstance(item,contents))
            }
            text == AppSchema.instance.request -> consume {
                showLoading(
                    findViewById(R.id.main_loading_view),
                    findViewById(R.id.anim_loading)
                )
                // The loading view stays up until the request's callback handles the result.
                requestCheck(item.serverId.toString(), item.eventData)
            }
            text == AppSchema.instance.upload -> consume { ShowUploadDialog(item.eventData, item.serverId) }
            text == AppSchema.instance.simpleLive -> consume {
                showLoading(findViewById(R.id.main_loading_view), findViewById(R.id.anim_loading))
                // isRefresh false makes getLive add new history and live-history entries instead
                // of replacing the newest one.
                getLive(item, false)
            }
            text == AppSchema.instance.showBookIcon -> consume {
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.VISIBLE
                // Only the exact text "fill" shows the filled icon. Any other contents show the
                // outline icon.
                if (contents == "fill") {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.VISIBLE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.imv_main_book).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.imv_main_book_border).visibility = View.VISIBLE
                }
            }
            text == AppSchema.instance.hideBookIcon -> consume {
                findViewById<FrameLayout>(R.id.fl_bookmark_container).visibility = View.GONE
            }
            text == AppSchema.instance.showWifiSetting -> consume {
                startActivity(Intent(android.provider.Settings.ACTION_WIFI_SETTINGS))
            }
            text == AppSchema.instance.showMobileSetting -> consume {
                startActivity(Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS))
            }
            text == "Surveys" -> {
                val bottomSheetFragment = SurveyFragment()
                val bundle = Bundle()
                bundle.putSerializable("itemEvent", item)
                bottomSheetFragment.arguments = bundle
                bottomSheetFragment.show(supportFragmentManager, "")
            }
        }
        // Runs after every event, matched or not, so the spacer follows whatever fragment is now
        // on top.
        setActionBarState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushEvent(pushEvent: PushEvent) {
        val message = pushEvent.message
        val contents = pushEvent.contents

        when (message) {
            AppSchema.instance.editProfile -> consume {
                // The same fixed title string is used for both the history entry and the header.
                MApp.dataParser.pageHistory!!.add(createTileForHistory("ویرایش پروفایل"))
                setHeaderTitle("ویرایش پروفایل")
                fragNavController.pushFragmentSaveCurrent(EditProfileFragment.newInstance(profileDetails))
            }
            AppSchema.instance.popFragment -> consume {
                fragNavController.popFragment()
            }
            AppSchema.instance.onBackPress -> consume {
                // Runs the full back logic, including the root double-press exit check.
                onBackPressed()
            }
            AppSchema.instance.showMessage -> consume {
                // contents must be non-null for this branch.
                showMessage(null, contents!!, MApp.applicationContext().getString(R.string.yes), null, null)
            }
            // Splash is started on top, and this activity is not finished here.
            AppSchema.instance.startSplashActivity -> startActivity(
                    Intent(
                            this,
                            SplashActivity::class.java
                    )
            )
            AppSchema.instance.forceLogOut -> appForceLogOut(this, SplashActivity())
            "SET_HEADER_TITLE" -> {
                // Sets the text directly, so unlike setHeaderTitle it does not update AppSchema's
                // header title and does not fall back to the app name for empty text.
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
                // Removing before posting means repeated events within one second produce a single
                // dialog, one second after the last event.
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
                // Empty or null contents are ignored. Otherwise contents are handed to
                // openPdfIntentAction.
                if (!contents.isNullOrEmpty()) openPdfIntentAction(contents, this)
            }
            "CLOSE_MUSIC_PLAYER" -> stopMusicPlayer()

            "HIDE_HEADER_FULL_SCREEN_VIDEO" -> {
                // Hides the toolbar and zeroes rl_master's margins, giving the video the full
                // screen.
                findViewById<View>(R.id.toolbar_main).visibility = View.GONE

                val params = findViewById<RelativeLayout>(R.id.rl_master).layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, 0, 0, 0)
                findViewById<RelativeLayout>(R.id.rl_master).layoutParams = params
            }
            "SHOW_HEADER_CLOSE_FROM_VIDEO" -> {
                // Returns to portrait and shows the toolbar again. rl_master's margins are not
                // touched here.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                findViewById<View>(R.id.toolbar_main).visibility = View.VISIBLE
            }
            "BACK_AND_PAYMENT" -> {
                // Each call runs the full back logic. At the root, the second call sees the exit
                // flag set by the first one.
                onBackPressed()
                onBackPressed()
                openUrlInChrome(MApp.applicationContext(), contents!!)
            }
            "SET_HEADER_ADD_HISTORY" -> {
                // contents is a TileAdapterModel as JSON. Only the header, homeId and history
                // change, and no fragment is pushed here.
                val data = Gson().fromJson(contents, TileAdapterModel::class.java)
                setHeaderTitle(data.title)
                AppSchema.instance.homeId = data.serverId.toString()
                MApp.dataParser.pageHistory!!.add(createTileForHistory(data.title, data.serverId))
            }
            "PLAY_BEFORE_VIDEO" -> {
                // contents is a TileAdapterModel as JSON, and its beforeVideo URL is what the
                // pre-roll player plays.
                val data = Gson().fromJson(contents, TileAdapterModel::class.java)
                runBeforeVideo(data)
            }
        }
    }

    private fun showRateDialog(itemEvent: TileAdapterModel) {
        var videoId = 0
        // eventData is used as the video id only when it parses to a positive number. For example,
        // "42" gives 42, while "", "0" or non-numeric text (the rate bar's JSON) falls back to serverId.
        videoId = itemEvent.eventData.toIntOrNull()?.takeIf { it > 0 } ?: itemEvent.serverId

        // The listener receives the chosen videoId together with this activity.
        ratingDialog = DialogRatingBar(this, itemEvent.title, RateDialogListener(this, videoId))
        ratingDialog?.showDialog()
    }

    fun loadMusicDetail(serverId: String, url: String, share: String?) {
        // Launches MusicDetailLoader as a coroutine body on Main with the tile id, audio URL and
        // share link.
        GlobalScope.launch(Dispatchers.Main, block = MusicDetailLoader(this, serverId, url, share))
    }

    fun initMusicPlayer(tileLog: FullTiles, url: String, share: String?, serverId: String) {
        try {
            // Assumes the previous player was already released. Both audio branches and
            // stopMusicPlayer do that before this runs.
            mediaPlayer = MediaPlayer()

            mediaPlayer?.setDataSource(url)
            // Preparation runs asynchronously. Until onPrepared fires, the progress bar shows and
            // the play icon is visible.
            mediaPlayer?.prepareAsync()
            findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.GONE
            findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.VISIBLE
            isShow(true, findViewById<View>(R.id.view_audio_player))

            mediaPlayer?.setOnPreparedListener { mp ->
                findViewById<ProgressBar>(R.id.pv_audio_player).visibility = View.GONE
                findViewById<ImageView>(R.id.imv_audio_pause_music).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imv_audio_play_music).visibility = View.GONE
                mp.start()
                // Runs the progress runnable once, as soon as playback starts.
                mRunnable.run()
                findViewById<MTextView>(R.id.tv_audio_social_comment_count).text =
                        tileLog.cmCount.toString()
            }

            findViewById<ImageView>(R.id.imv_close_audio_player).setOnClickListener { stopMusicPlayer() }
            findViewById<AppCompatImageView>(R.id.imv_audio_social_share).setOnClickListener {
                // With a null share link, the share button does nothing.
                share?.let { shareLink(this, it) }
            }
            // Opening comments stops the audio first. It adds a history entry with an empty title
            // and the tile id, so serverId must be numeric.
            findViewById<AppCompatImageView>(R.id.imv_audio_comment_sound).setOnClickListener {
                AppSchema.instance.homeId = serverId
                MApp.dataParser.pageHistory!!.add(createTileForHistory("", serverId.toInt()))
                stopMusicPlayer()
                fragNavController.pushFragmentSaveCurrent(CommentFragment.newInstance(serverId))
            }
            findViewById<LikeView>(R.id.imv_audio_social_like_sound).setHasLike(tileLog.liked)
            findViewById<LikeView>(R.id.imv_audio_social_like_sound).setLikeCount(tileLog.likeCount)

            findViewById<LikeView>(R.id.imv_audio_social_like_sound).setOnLikeListeners(object :
                    LikeView.OnLikeListeners {
                // isCancel true means unlike. The local liked flag changes only when the network
                // is available, so offline taps just show the message.
                override fun like(isCancel: Boolean) {
                    if (isNetworkAvailable(this@MainActivity)) {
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

    private fun stopMusicPlayer() {
        // Release must come after reset, and the field is nulled so play() and pause() become
        // no-ops.
        if (mediaPlayer != null) {
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        }
        // Stops progress updates, then zeroes the labels and the seek bar and hides the player
        // view.
        mHandler.removeCallbacks(mRunnable)
        findViewById<MTextView>(R.id.tv_audio_duration).text = "00:00:00"
        findViewById<MTextView>(R.id.tv_audio_current_time).text = "00:00:00"
        isShow(false, findViewById<View>(R.id.view_audio_player))
        findViewById<SeekBar>(R.id.audio_seek_bar).progress = 0
        mediaPlayer?.seekTo(0)
        mediaPlayer?.pause()
    }

    fun showBuyDialog(context: Context, isBuy: Boolean, tileId: String,price: String) {
        // The pay view is inflated without a parent, since it becomes the custom view of the
        // bottom dialog.
        val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_pay, null)
        val buy = view.findViewById<Button>(R.id.buy)
        val qrcode = view.findViewById<Button>(R.id.qrcode)
        val tvPayDesc = view.findViewById<JTextView>(R.id.tv_pay_desc)
        val llPayOpt = view.findViewById<LinearLayout>(R.id.ll_pay_opt)
        val animLoadingPay = view.findViewById<LottieAnimationView>(R.id.anim_loading_pay)
        val portal = view.findViewById<Button>(R.id.payment_port)
        // For example, a price of 5000 produces the pay_content text, then "5000", then the rial
        // label and the options text.
        tvPayDesc.setText(getString(R.string.pay_content) + price + getString(R.string.rial) + " " + getString(R.string.pay_opt_desc), true)
        // The positive text shows the remaining balance stored under AppSchema.remain, which
        // defaults to 0. autoDismiss(false) means each button handler below must dismiss the
        // dialog itself.
        val dialog = BottomDialog.Builder(context)
            .setContent(context.getString(R.string.login_permission_title))
            .setCustomView(view)
            .setPositiveText(
                getString(R.string.pay_now) + " " + MSharePk.getLong(
                    this,
                    AppSchema.instance.remain,
                    0
                ).toString() + " " + getString(R.string.rial)
            )
            .setNegativeText(context.getString(R.string.close))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.color_Text))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .autoDismiss(false)
            .setCancelable(true)
            .onNegative(BuyDialogCallback())
            .show()

        // The QR path closes the dialog before asking for camera permission, and QrCodeFragment
        // opens from the permission callback.
        qrcode.setOnClickListener {
            dialog.dismiss()
            checkCameraPermission(tileId)
        }
        // Buying shows the loading animation inside the dialog and keeps the dialog open until
        // buyTile's response.
        buy.setOnClickListener {
            showLoading(llPayOpt, animLoadingPay)
            buyTile(tileId, dialog, llPayOpt, animLoadingPay)
        }
        // For tile "15", the browser opens baseUrl + "Bank/Req/15?mobile=" followed by the stored
        // mobile number.
        portal.setOnClickListener {
            dialog.dismiss()
            this.openUrlInChrome(
                ApiService.baseUrl + "Bank/Req/"+tileId+"?mobile="+this.getMobile()
            )
        }

    }

    private fun checkCameraPermission(tileId: String) {
        val permissions = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.CAMERA,
                getString(R.string.select_camera_msg),
                R.drawable.permission_ic_camera
            )
        )

        MPermission.create(this)
            .title(getString(R.string.login_permission_title))
            .permissions(permissions)
            .msg(getString(R.string.camera_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {}
                // Adds a history entry with an empty title and pushes QrCodeFragment. A
                // non-numeric tileId throws in toInt(), and the catch then skips the push.
                override fun onFinish() {
                    try {
                        AppSchema.instance.homeId = tileId
                        MApp.dataParser.pageHistory!!.add(
                            createTileForHistory(
                                "",
                                tileId.toInt()
                            )
                        )
                        fragNavController.pushFragmentSaveCurrent(QrCodeFragment.newInstance(tileId))
                    } catch (e: Exception) {
                    }
                }

                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {}
            })

    }

    //---------------------------------------------RequestCallBack-------------------------------------------------------
    private fun buyTile(
        tileId: String,
        dialog: BottomDialog,
        llPayOpt: LinearLayout,
        animLoadingPay: LottieAnimationView
    ) {
        try {
            // The tile id is sent as a text/plain body along with the user token.
            ApiService.apiInterface
                .buyContent(
                    Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.appKey),
                    RequestBody.create(MediaType.parse("text/plain"), tileId)
                )
                .enqueue(object : retrofit2.Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        try {
                            if (response.isSuccessful && response.body() != null) {
                                val status = getStatus(response.body()!!)
                                // Only the statusSubmit and statusError results are handled. Other
                                // results, and unsuccessful responses, leave the dialog and
                                // loading view as they are.
                                if (status.result == AppSchema.instance.statusSubmit) {
                                    // The success body is expected as
                                    // {"data":{"Remaining":<number>,"Transactions":[...]}}.
                                    // Remaining replaces the stored balance shown on the pay
                                    // button.
                                    MSharePk.putLong(
                                        this@MainActivity,
                                        AppSchema.instance.remain,
                                        response.body()!!.get("data").asJsonObject.get("Remaining").asLong
                                    )
                                    val tr = Gson().fromJson(
                                        response.body()!!.get("data").asJsonObject.get("Transactions").asJsonArray,
                                        Array<Transactions>::class.java
                                    ).toList()
                                    tr.size
                                    // The transactions are stored in AppSchema and the isChanged
                                    // flag is set inside a Main coroutine.
                                    GlobalScope.launch(Dispatchers.Main){
                                        AppSchema.instance.setTransaction(
                                            tr
                                        )
                                        AppSchema.instance.isChanged.value = true
                                    }
                                    // After a purchase, homeId points to the bought tile and a
                                    // HomeFragment is pushed for it.
                                    AppSchema.instance.homeId = tileId
                                    Toast.makeText(this@MainActivity, status.msg, Toast.LENGTH_LONG)
                                        .show()
                                    fragNavController.pushFragment(HomeFragment.newInstance(appDetails))
                                    hideLoading(llPayOpt, animLoadingPay)
                                    dialog.dismiss()
                                } else if (status.result == AppSchema.instance.statusError) {
                                    Toast.makeText(this@MainActivity, status.msg, Toast.LENGTH_LONG)
                                        .show()
                                    dialog.dismiss()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A network failure shows the server error message.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        this@MainActivity.showMessage(
                            message = getString(R.string.server_error),
                            textPositive = getString(R.string.yes)
                        )
                    }
                })
        }catch (e:Exception){

        }
    }

    // For example, url "api/Check/" with serverId "12" gives the path text "api/Check/12". The
    // response is handled by RequestCheckCallback, which receives this activity.
    private fun requestCheck(serverId: String, url: String) {
        // The method path is the url followed by serverId.
        ApiService.apiInterface.getData(
            Utils.instance.getuserToken(this.getMobile(), MApp.dataParser.appKey),
            Utils.instance.getMethode(
                MApp.dataParser.appKey,
                url + serverId
            )
        )
            .enqueue(RequestCheckCallback(this))
    }

    fun getLive(tile: TileAdapterModel, isRefresh: Boolean) {
        // The method path is the tile's eventData followed by its serverId, as in requestCheck.
        val call: Call<JsonObject> = ApiService.getApiInterface().getData(
            Utils.getInstance().getuserToken(getMobile(), MApp.dataParser.appKey),
            Utils.getInstance().getMethode(MApp.dataParser.appKey, tile.eventData + tile.serverId)
        )

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Responses that are unsuccessful or have no body show the server error, as a
                // failure does.
                if (response.isSuccessful && response.body() != null)
                    try {

                        // The loading view is hidden before parsing, so a parse error caught below
                        // leaves no spinner behind.
                        findViewById<View>(R.id.main_loading_view)
                            .hideLoading(findViewById<LottieAnimationView>(R.id.anim_loading))
                        // The response's "data" field must be an array of tiles.
                        val tiles = Gson().fromJson(
                            response.body()!!.get("data").asJsonArray,
                            Array<FullTiles>::class.java
                        ).toMutableList()

                        setHeaderTitle(tile.title)

                        AppSchema.getInstance().setHomeId(tile.serverId.toString())

                        // A first open adds page history, live history and current live data. A
                        // refresh replaces only the newest live history entry. Both push a new
                        // SimpleLiveFragment.
                        if (!isRefresh) {
                            MApp.dataParser.pageHistory!!.add(
                                tile.title
                                    .createTileForHistory(tile.serverId)
                            )
                            MApp.dataParser.liveHistory!!.add(
                                tiles.convertTilesToPageAdp(
                                    tile
                                )
                            )
                            // currentLiveDat receives an entry only on a first open, not on
                            // refresh.
                            MApp.dataParser.currentLiveDat!!.add(tile)

                            fragNavController.pushFragmentSaveCurrent(
                                SimpleLiveFragment.newInstance(tiles.convertTilesToPageAdp(tile))
                            )
                        } else {
                            var newest =
                                MApp.dataParser.liveHistory!![MApp.dataParser.liveHistory!!.lastIndex]
                            MApp.dataParser.liveHistory!!.remove(newest)
                            MApp.dataParser.liveHistory!!.add(
                                tiles.convertTilesToPageAdp(
                                    tile
                                )
                            )

                            fragNavController.pushFragmentSaveCurrent(
                                SimpleLiveFragment.newInstance(tiles.convertTilesToPageAdp(tile))
                            )
                        }

                        // A param_2 longer than three characters is treated as a background image
                        // URL and loaded into live_img_bg_page. A missing param_2 throws, and the
                        // catch swallows it.
                        if (response.body()!!.get("param_2").asString.length > 3) {
                            val url: String = response.body()!!.get("param_2")!!.asString
                            Glide.with(
                                MApp.applicationContext()
                            ).load(url).into(findViewById<ImageView>(R.id.live_img_bg_page))
                        }


                    } catch (e: Exception) {

                    }
                else onFailure(call, Throwable(response.message()))

            }

            // Network or conversion failures hide the loading view and show a generic server
            // error dialog, and the request is not retried.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                findViewById<View>(R.id.main_loading_view)
                    .hideLoading(findViewById<LottieAnimationView>(R.id.anim_loading))
                showMessage(
                    this@MainActivity, null,
                    getString(R.string.server_error), getString(R.string.yes), null, null
                )

            }
        })
    }

    fun ShowUploadDialog(UrlAddress: String, serverId: Int) {
        // A new Voice and a new dialog are made on each call, so the dialog's listener uploads to
        // this call's UrlAddress and serverId.
        voice = Voice()
        dialog = DialogSelectedFile(
            this@MainActivity,
            IntentFileListener(UrlAddress, serverId)
        )
        dialog!!.showDialog()
    }

    fun selectImage() {
        try {
            val a: String? = null
            if (a!!.isEmpty()) {
                checkPermission("", null)
            }

        } catch (e: Exception) {
        }
        // The picker's peek height is half the screen height, and it shows a camera tile. The
        // chosen image goes to BottomSheetImageListener.
        val builder = TedBottomPicker.Builder(MApp.applicationContext())
            .setOnImageSelectedListener(BottomSheetImageListener(this))
            .setPeekHeight(resources.displayMetrics.heightPixels / 2)

            .setSelectedUri(selectedUri)
            .showCameraTile(true)
            .create()
        builder.show(frgManager)

    }


    fun selectVideo() {
        try {
            val a: String? = null
            if (a!!.isEmpty()) {
                checkPermission("", null)
            }
        } catch (e: Exception) {
        }
        // The video picker stores the chosen uri's path as fileName, which SubmitFile later
        // uploads.
        val builder = TedBottomPicker.Builder(MApp.applicationContext())
            .setOnImageSelectedListener(object : TedBottomPicker.OnImageSelectedListener {
                override fun onImageSelected(uri: Uri) {
                    try {
                        fileName = File(uri.path)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                }

            })
            .setPeekHeight(resources.displayMetrics.heightPixels / 2)

            .setSelectedUri(selectedUri)
            .showVideoMedia()
            .create()
        // The toast appears before the picker is shown, not after a file is picked.
        Toast.makeText(
            MApp.applicationContext(),
            getString(R.string.select_file),
            Toast.LENGTH_LONG
        ).show()
        builder.show(frgManager)

    }



    fun startVoiceRec() {
        try {
            val a: String? = null
            if (a!!.isEmpty()) {
                checkPermission("", null)
            }
        } catch (e: Exception) {
        }
        // Requires ShowUploadDialog to have created voice first.
        voice!!.startRecording()
    }

    fun stopVoiceRec() {
        // Stops recording, plays the last recording back, and then points fileName at it so
        // SubmitFile uploads the recording.
        voice!!.stopRecording()
        voice!!.playLastStoredAudioMusic()
        voice!!.mediaPlayerPlaying()
        fileName = File(voice!!.LastMedia())
        Toast.makeText(
            MApp.applicationContext(),
            getString(R.string.select_file),
            Toast.LENGTH_LONG
        ).show()
    }

    private fun setBookmarkState(context: Context, bookState: Boolean) {
        Log.d("bookState", bookState.toString())
        // Icons swap on Main, while the server update is queued separately on IO. The two
        // coroutines are not ordered relative to each other.
        GlobalScope.launch(Dispatchers.Main) {
            isShow(bookState, findViewById(R.id.imv_main_book))
            isShow(!bookState, findViewById(R.id.imv_main_book_border))
            if (bookState) {
                bookImg.setImageResource(R.drawable.bookmark_ic)
            } else {
                bookImg.setImageResource(R.drawable.offline_nook_ic)
            }
        }
        // Builds an Intent with AppSchema's keyTile as its action and bookmarkBuilder's result for
        // the given state, then queues it as a background ServerCommunication job.
        GlobalScope.launch(Dispatchers.IO) {
            val i = Intent(AppSchema.getInstance().keyTile, context.bookmarkBuilder(bookState))
            context.jobManager.addJobInBackground(ServerCommunication(context, i))
        }
    }

    private fun checkPermission(type: String, item: TileAdapterModel?) {
        val items: ArrayList<PermissionItem> = ArrayList()

        // The video type asks only for storage. Any other type also asks for camera and audio
        // recording.
        if (type == AppSchema.getInstance().videoPlayer) {
            items.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )
        } else {
            items.add(
                PermissionItem(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )

            items.add(
                PermissionItem(
                    Manifest.permission.CAMERA,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )
            items.add(
                PermissionItem(
                    Manifest.permission.RECORD_AUDIO,
                    getString(R.string.select_file_msg),
                    R.drawable.permission_ic_storage
                )
            )
        }


        MPermission.create(MApp.applicationContext())
            .title(getString(R.string.login_permission_title))
            .permissions(items)
            .msg(getString(R.string.select_file_permission_msg))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {

                }

                override fun onFinish() {


                    // The video type needs a non-null item. Its eventData decides landscape
                    // orientation and supplies the file URL under AppSchema's fileName key.
                    if (type == AppSchema.getInstance().videoPlayer) {

                        var eventData = item!!.eventData
                        if (eventData.contains("landscape")) {
                            this@MainActivity.requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

                        }
                        // An empty or missing URL shows the video_not_ready message. Otherwise a
                        // VideoFragment with the tile is pushed.
                        var url = item.eventData.getDataFromString(AppSchema.getInstance().fileName)
                        if (url.isNullOrEmpty() || url == "") {
                            Utils().showMessage(
                                MApp.applicationContext(),
                                this@MainActivity.getString(R.string.video_not_ready),
                                "",
                                this@MainActivity.getString(R.string.ok)
                            )
                        } else {
                            val bundle = Bundle()
                            bundle.putSerializable("tileData", item)
                            val frg = VideoFragment()
                            frg.arguments = bundle
                            fragNavController.pushFragmentSaveCurrent(frg)
                        }
                    } else {
                        // Non-video types reopen the upload dialog, which must have been created
                        // by ShowUploadDialog.
                        dialog!!.showDialog()
                    }
                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })

    }

    private fun checkAudioPermission() {
        val items: ArrayList<PermissionItem> = ArrayList()

        items.add(
            PermissionItem(
                Manifest.permission.RECORD_AUDIO,
                getString(R.string.select_file_msg),
                R.drawable.permission_ic_storage
            )
        )


        MPermission.create(MApp.applicationContext())
            .title(getString(R.string.select_Record_msg))
            .permissions(items)
            .msg(getString(R.string.camera_permission_Record))
            .animStyle(R.style.PermissionAnimFade)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                // Reopens the upload dialog, so it also requires ShowUploadDialog to have run
                // first.
                override fun onFinish() {
                    dialog!!.showDialog()

                }

                override fun onDeny(permission: String, position: Int) {
                }

                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    fun setHeaderTitle(title: String? = "") {
        // A null or empty title shows the app name and leaves AppSchema's stored header title
        // unchanged.
        if (title.isNullOrEmpty()) {
            runOnUiThread {
                findViewById<MTextViewBold>(R.id.tv_main_header_title).text =
                    getString(R.string.app_name)
            }
        } else {
            // runOnUiThread runs at once when already on the main thread and posts otherwise, so
            // network callbacks and coroutines can call this.
            runOnUiThread {
                findViewById<MTextViewBold>(R.id.tv_main_header_title).text = title
                AppSchema.getInstance().setHeaderTitle(title)
            }
        }
    }

    override fun finish() {
        // On API 21 and later, every finish() in this class, including closeApp and
        // ExitActivityAction, also removes the task from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAndRemoveTask() else super.finish()
    }

    // Dagger's dispatching injector is what fragments hosted here get when they ask their host
    // activity for an injector.
    override fun androidInjector(): AndroidInjector<Any> = dispatchingAndroidInjector
}
