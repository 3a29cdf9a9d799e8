/*
 * Runs the launch screen: it plays a bundled splash video behind a timer, then sends the user to
 * login, a password frame or the main screen. onCreate starts the timer and, for a returning user,
 * sends a background status request (checkData). mRunnable picks the destination once the video
 * ends or the timer fires. A second chain moves base data: getAppData asks the server for a zip
 * name, getZip downloads it into the OBB folder, downloadCompleted unzips it into CpData, and
 * updateDbProcess imports each file before startMainActivity opens the main screen. Failures in
 * that chain call getData again, some at once and some after one second through MessageAction and
 * NetMessageAction.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.google.gson.Gson
import com.google.gson.JsonObject

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.ScalableVideoView
import ir.hamiResane.lib.Core.Zip.IZipCallback
import ir.hamiResane.lib.Core.Zip.ZipManager
import ir.hamiResane.lib.StackFragment.FragNavController
import ir.hamiResane.lib.Utils

import java.io.File

import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.BaseFragment
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.certificate
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getStatus
import org.welvoria.school.controller.extention.getVersionCode
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.saveMobile
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.AppVersionEntity
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.Update
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.view.MainActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity(), BaseFragment.FragmentNavigation {
    /**
     * Fallback wait of 20 000 ms before mRunnable leaves the splash; video completion shortens it
     * to 100 ms.
     */
    private val splashDelay: Long = 20000
    /**
     * Carries only the mRunnable splash timer, while mHandler below carries the retry runnables,
     * so each can be cancelled on its own.
     */
    private var mDelayHandler: Handler? = null
    /**
     * Its accessId is sent as AccessGroupId in the getAppData sync request.
     */
    var selectedAccess = AccessGroups()
    /**
     * Read from preferences under a key that includes the version name; false makes onCreate wipe
     * the database and preferences.
     */
    private var hasLogin = false
    /**
     * Set from the sync response in getAppData and passed on to getZip.
     */
    private var fileName: String = ""
    var fileData: String = ""
    var hasPassword = false
    private var downloadId: Int = 0
    /**
     * Stacks fragments inside splash_container and backs the BaseFragment.FragmentNavigation
     * methods and saved-state handling.
     */
    private val fragNavController: FragNavController = FragNavController(
        this.supportFragmentManager, R.id.splash_container
    )
    /**
     * Retry handler: the code removes a pending runnable before posting it, so at most one retry
     * of each kind waits.
     */
    private var mHandler: Handler = Handler()
    private var messageRunnable: Runnable = MessageAction(this)
    private var netMessageRunnable: Runnable = NetMessageAction(this)

    private var splashSavedInstanceState: Bundle? = null
    /**
     * Reads the stored login row on the IO dispatcher. A row with a non-empty mobile is passed to
     * saveMobile and yields true; a missing row or an empty mobile yields false.
     */
    suspend fun isLogin(): Boolean {
        var isLogIn = false
        withContext(Dispatchers.IO) {
            val loginInfo = MApp.database!!.loginInfoDao.getLoginInfo()

            if (loginInfo != null && !loginInfo.mobile.isNullOrEmpty()) {

                saveMobile(this@SplashActivity, loginInfo.mobile!!)
                isLogIn = !loginInfo.mobile.isNullOrEmpty()
            }
        }
        return isLogIn
    }

    /**
     * Reads the same version-specific preference key as onCreate; any exception, such as a null
     * packageInfo, gives false.
     */
    private fun checkLogin(): Boolean {
        return try {
            MSharePk.getBoolean(this, AppSchema.instance.hasLogin + MApp.packageInfo!!.versionName, false)
        } catch (e: Exception) {
            false
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @SuppressWarnings("deprecation")
    @Suppress("deprecation")
    override fun onCreate(savedInstanceState: Bundle?) {
        // FLAG_SECURE is set before the content view, so the window's contents are excluded from
        // screenshots and from non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        AppSchema.instance.homeId = "0"

        /**
         * ارسال لاگ مربوط به باز شدن برنامه توسط کاربر
         */
        0.initSendLogWorker(LogType.Open, LogPosition.Splash)

        initPassWord()

        splashSavedInstanceState = savedInstanceState

        // ساخت شیء سلاین هندلر
        mDelayHandler = Handler()

        // Decides in mRunnable whether the password frame is shown instead of opening
        // MainActivity.
        hasPassword = MSharePk.getBoolean(this, AppSchema.instance.passEnable, false)

        // Starts the 20 s fallback. onResume, which follows onCreate, cancels and reposts it, so
        // the countdown effectively starts from onResume.
        mDelayHandler!!.postDelayed(mRunnable, splashDelay)

        splash_video.setDisplayMode(ScalableVideoView.DisplayMode.FULL_SCREEN)
        AppSchema.instance.databaseUpdateNeeded = true


        try {
            //get video uri
            val videoId: Int = resources.getIdentifier("splash", "raw", packageName)

            // The key is hasLogin plus the version name, so a flag saved under one version name is
            // not found once the version name changes, and hasLogin falls back to false.
            hasLogin = MSharePk.getBoolean(this, AppSchema.instance.hasLogin + MApp.packageInfo!!.versionName, false)
            try {
                if (!hasLogin) {

                    // Clears every Room table off the main thread, then clears preferences. This
                    // runs alongside the splash timer and is not awaited.
                    GlobalScope.launch(Dispatchers.Main) {
                        withContext(Dispatchers.IO) {
                            MApp.database!!.clearAllTables()
                        }
                        MSharePk.clearAll(MApp.applicationContext())
                    }
                } else {
                    // Only returning users send the status request; its result goes into AppSchema
                    // fields and preferences, not into navigation.
                    checkData()
                }
            } catch (e: Exception) {

                hasLogin = false
            }
            //check videoId and startIt
            if (videoId != 0) {
                // android.resource URI that names the raw resource by its numeric id in this
                // package.
                val uri = "android.resource://" + packageName + "/" + videoId

                splash_video.setVideoURI(Uri.parse(uri))
                splash_video.start()
                // When the video ends, the pending 20 s timer is replaced by a 100 ms one, so
                // navigation follows the video rather than the full delay.
                splash_video.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(mp: MediaPlayer?) {
                        mDelayHandler!!.removeCallbacks(mRunnable)
                        mDelayHandler!!.postDelayed(mRunnable, 100)
                    }

                })
            }
        } catch (e: Exception) {

        }
    }

    //runnable

    //doing thread job
    private val mRunnable: Runnable = Runnable {
        // Runs on the main dispatcher because it touches views and starts activities; isLogin
        // switches to IO for the database read.
        GlobalScope.launch(Dispatchers.Main) {

            //load isLogin function
            val loggedIn = isLogin()
            //check can enter or not
            if (!loggedIn) {

                // Without a stored login the user is sent to LoginActivity and the splash
                // finishes; nothing below runs.
                splash_video.stopPlayback()
                val i = Intent(applicationContext, LoginActivity::class.java)
                startActivity(i)

                finish()

                return@launch
            }

            var appVer: AppVersionEntity? = AppVersionEntity()
            withContext(Dispatchers.IO) {
                appVer = MApp.database!!.appVersionDao.getAppVersionFromDB()
            }

            splash_video.stopPlayback()
            // With a password enabled the splash stays open, hiding the video and showing
            // frame_pass. Otherwise an open-main log is queued and MainActivity replaces the
            // splash.
            if (hasPassword) {
                isShow(false, splash_video)
                isShow(true, frame_pass)
            } else {
                0.initSendLogWorker(LogType.Open, LogPosition.Main)
                val i = Intent(applicationContext, MainActivity::class.java)
                startActivity(i)
                finish()
            }
        }
    }


    /**
     * وقتی فعالبت تمام میشود توقف انجام شود
     */
    override fun onDestroy() {
        // Cancels the splash timer so mRunnable cannot start another activity after destruction.
        if (mDelayHandler != null) {
            mDelayHandler!!.removeCallbacks(mRunnable)
            splash_video.stopPlayback()
        }
        // The close log is queued whether or not the delay handler exists.
        0.initSendLogWorker(LogType.Close, LogPosition.Splash)
        super.onDestroy()
    }

    /**
     * توقف پلین بک مربوط به ویدیو
     */
    override fun onStop() {
        // The timer is cancelled only while the video is still playing; onResume reposts it either
        // way.
        if (splash_video.isPlaying) {
            splash_video.stopPlayback()
            mDelayHandler!!.removeCallbacks(mRunnable)
        }
        super.onStop()
    }

    /**
     * این متد زمانی اجرا می شود که اکتیویتی بعد از عمل پنهان شدن باز گردانیده میشود
     */
    override fun onResume() {
        // Removing first keeps a single pending timer, so each return to the foreground restarts
        // the full 20 s delay and the video.
        mDelayHandler!!.removeCallbacks(mRunnable)
        mDelayHandler!!.postDelayed(mRunnable, splashDelay)
        splash_video.start()
        super.onResume()
    }

    private fun checkData() {
        // Sends the status request with a token built from the stored mobile and appKey. The
        // method string carries the stored server DB version (default 0), the app version code,
        // the SDK level and release, the manufacturer and model, and the device id.
        ApiService.getApiInterface().getData(
            Utils.getInstance().getuserToken(getMobile(this), MApp.dataParser.appKey),
            Utils.getInstance().getMethode(MApp.dataParser.appKey, AppSchema.instance.newSync + MSharePk.getString(this, AppSchema.instance.serverDbVersion, "0") + "&AppVersion=" + getVersionCode() + "&AndroidVersion=" + Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE.toString() + "&DeviceModel=" + Build.MANUFACTURER + " " + Build.MODEL + "&DeviceId=" + Utils.getInstance().deviceID)

        ).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful && response.body() != null) {
                    try {

                        // toString gives the JSON text of msg, so a string value keeps its
                        // surrounding quotes.
                        AppSchema.instance.score = response.body()!!["msg"].toString()
                        val status = response.body()!!.getStatus()

                        // Only a result equal to AppSchema.instance.one counts as success; any
                        // other status leaves everything unchanged.
                        if (status.result != null && status.result == AppSchema.instance.one) {


                            val appDetail = Gson().fromJson(response.body()!!["data"].asJsonObject, Update::class.java)
                            // Remaining, Pic and rolets are read from the same data object. A
                            // missing field throws, is logged below, and skips every step after
                            // it.
                            MSharePk.putLong(this@SplashActivity, AppSchema.instance.remain, response.body()!!["data"].asJsonObject["Remaining"].asLong)


                            MSharePk.putString(this@SplashActivity, AppSchema.instance.picFile, response.body()!!["data"].asJsonObject["Pic"].asString)

                            val rouletList: List<RouletteItem> =


                                    Gson().fromJson(response.body()!!["data"].asJsonObject["rolets"].toString(), Array<RouletteItem>::class.java).toList()



                            // The roulette table is replaced by one DAO call on IO, launched
                            // without waiting, so the version check below does not wait for it.
                            MApp.database!!.rouletteItemDao.let {
                                GlobalScope.launch(Dispatchers.Main) {
                                    withContext(Dispatchers.IO) {
                                        it.deleteAndInsertRouletteItems(rouletList.toMutableList())
                                    }
                                }
                            }







                            // An update is recorded only when the server's versionCode is higher,
                            // for example server 12 against installed 11; an equal or lower code
                            // leaves appUpdate untouched.
                            if (appDetail.versionCode > getVersionCode()) {
                                AppSchema.instance.appUpdate = appDetail
                            }

                        }

                    } catch (e: Exception) {
                        Log.d("splash error", "${e.message}")
                    }

                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
            }
        }
        )

    }

    /********** START FRAGMENT FUNCTIONS */

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Failures while saving fragment state are swallowed so they cannot interrupt the
        // activity's own state save.
        try {
            fragNavController.onSaveInstanceState(outState)
        } catch (e: Exception) {
        }
    }

    override fun pushFragmentSaveCurrent(fragment: Fragment) {
        fragNavController.pushFragmentSaveCurrent(fragment)
    }

    override fun pushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    override fun popFragment() {
        fragNavController.popFragment()
    }

    /********** END FRAGMENT FUNCTIONS */

    fun getData() {
        // Launches GetDataAction on the main dispatcher from the global scope, which is not tied
        // to this activity's lifecycle.
        GlobalScope.launch(Dispatchers.Main, block = GetDataAction(this))
    }

    fun getAppData() {

        // Offline: a getData retry is queued for one second later through netMessageRunnable,
        // replacing any pending one.
        if (!this@SplashActivity.isNetworkAvailable()) {
            mHandler.removeCallbacks(netMessageRunnable)


            mHandler.postDelayed(netMessageRunnable, 1_000)
        } else {

            tv_loading_desc.text = "برقراری ارتباط..."


            // Server DB version from preferences, 0 when never stored; updateDbProcess resets it
            // to 0 before an import.
            var dbVer = MSharePk.getString(this, AppSchema.instance.serverDbVersion, "0")

            // Each field becomes a text/plain multipart part built with the okhttp 3 style factory
            // methods.
            val dbVersion = RequestBody.create(MediaType.parse("text/plain"), dbVer)
            val appVersion = RequestBody.create(MediaType.parse("text/plain"), getVersionCode().toString())
            val androidVersion = RequestBody.create(MediaType.parse("text/plain"), Build.VERSION.SDK_INT.toString() + " " + Build.VERSION.RELEASE.toString())
            val DeviceModel = RequestBody.create(MediaType.parse("text/plain"), Build.MANUFACTURER + " " + Build.MODEL)
            val DeviceId = RequestBody.create(MediaType.parse("text/plain"), Utils.getInstance().deviceID)
            val AccessGroupId = RequestBody.create(MediaType.parse("text/plain"), selectedAccess.accessId.toString())

            ApiService.getApiInterface().getSyncData(
                Utils.getInstance().getuserToken(getMobile(this), MApp.dataParser.appKey),
                dbVersion,
                appVersion,
                androidVersion,
                DeviceModel,
                DeviceId,
                AccessGroupId
            )
                .enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        if (response.isSuccessful && response.body() != null) {
                            try {

                                // fileName is kept in the field and, with folder, decides which
                                // zip getZip fetches; a missing field throws and lands in the
                                // catch.
                                fileName = response.body()!!["data"].asJsonObject["fileName"].asString
                                var folderName = response.body()!!["data"].asJsonObject["folder"].asString
                                Log.d("fileName", fileName)
                                Log.d("folderName", folderName)

                                getZip(fileName, folderName)

                            } catch (e: Exception) {

                                // A malformed response shows an error text and restarts through
                                // getData at once, without delay.
                                tv_loading_desc.text = "خطا در دریافت داده"
                                getData()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        // Transport failures retry getData after one second through
                        // messageRunnable, keeping only one retry pending.
                        mHandler.removeCallbacks(messageRunnable)
                        mHandler.postDelayed(messageRunnable, 1_000)
                    }
                })
        }
    }

    fun getZip(fileName: String = "", folder: String = "", force: Boolean = false) {


        Toast.makeText(applicationContext, "در حال دریافت اطلاعات", Toast.LENGTH_SHORT).show()
        Log.d("SplashActivity", "شروع  متد دریافت زیپ ")



        // replace removes every ".zip" occurrence, so base_12.zip becomes base_12.
        var filePrefix = fileName.replace(".zip", "")


        // Without a name, the prefix comes from the last entry that listFiles returns for obbDir.
        if (fileName.length == 0) {

            val directory = File("${MApp.applicationContext().obbDir.toString()}/")
            val files = directory.listFiles();
            if (files.size > 0) {
                filePrefix = files[(files.size - 1)].name.replace(".zip", "")

            }
        }


        // The zip sits directly in obbDir, and its contents are extracted into obbDir/CpData.
        val basePath = "${MApp.applicationContext().obbDir.toString()}/$filePrefix.zip"
        val dataPath = "${MApp.applicationContext().obbDir.toString()}/CpData/"
        val directory = File(dataPath)
        // CpData is deleted on every call, so the later unzip starts from an empty folder.
        directory.deleteRecursively()

        if (force)
            // force removes a previously downloaded zip, so the download branch below runs.
            File(basePath).deleteRecursively()

        /* Create the base folder to extract the zip archive*/
        if (!directory.exists())
            directory.mkdir()
        /*end of Create the base folder to extract the zip archive*/

        /* get base data */
        val baseDataPath = "${dataPath}${filePrefix}_BaseData.txt"
        val baseData = File(baseDataPath)

        /*end of get base data */
        try {
            certificate()



            Log.d("Status", "Filename : ${fileName} Is Force ? ${force} IsFile : ${File(basePath).isFile} length : ${File(basePath).length().toInt()} basePath : ${basePath}")


            // An existing zip larger than 1 byte leads to a second call with force true, which
            // deletes the zip and downloads it again.
            if (File(basePath).isFile && File(basePath).length().toInt() > 1) {


                Log.d("SplashActivity", "فایل از قبل وجود داشته است  ")



                if (File(basePath).isFile) {

                    getZip(fileName, folder, true)
                } else {


                    val length = File(basePath).length().toInt()
                    if (length >= 1) {


                        downloadCompleted(fileName, folder)
                    }
                }


            } else {

                Log.d("SplashActivity", "فایل از قبل وجود نداشته است ")
                // Downloads the _Small variant from the server but saves it as <prefix>.zip in
                // obbDir, the path that the checks above and downloadCompleted look for.
                PRDownloader.download("${ApiService.baseUrl}api/download/GetBaseData/${filePrefix}_Small.zip", MApp.applicationContext().obbDir.toString(), "${filePrefix}.zip")
                        .build()
                        .setOnStartOrResumeListener(GetZipStartOrResumeListener())
                        .setOnPauseListener(GetZipPauseListener())
                        .setOnCancelListener(GetZipCancelListener())
                        .setOnProgressListener(OnProgressListener { progress ->

                            Log.d("Status", "Download onProgress Listener : ${progress.currentBytes / 1000} / ${progress.totalBytes / 1000}")
                            if (progress.currentBytes / 1000 > 0 && progress.totalBytes > 0) {
                            }

                        })
                        .start(GetZipDownloadListener(this, fileName, folder))

            }
        } catch (e: Exception) {

            // Any exception in this setup clears loadingHomeData.
            AppSchema.instance.loadingHomeData = false
        }
    }

    fun downloadCompleted(fileName: String, folder: String) {

        Log.d("SplashActivity", "دانلود تکمیل شده است" + fileName)

        var filePrefix = fileName.replace(".zip", "")

        val basePath = "${MApp.applicationContext().obbDir.toString()}/$filePrefix.zip"

        val dataPath = "${MApp.applicationContext().obbDir.toString()}/CpData/"


        // The base-data name uses the text before the first underscore, so base_12.zip gives
        // CpData/base_BaseData.txt.
        val baseDataPath = "${dataPath}${filePrefix.split('_')[0]}_BaseData.txt"

        if (File(basePath).isFile) {
            Log.d("SplashActivity", "فایل زیپ وجود دارد  ")

            // A zero-length file restarts the flow through getData. A non-empty .zip is unzipped
            // into CpData, with appKey passed to ZipManager.
            if (File(basePath).length().toInt() != 0 && File(basePath).name.endsWith(".zip")) {
                ZipManager.unzip(basePath, dataPath, MApp.dataParser.appKey, object : IZipCallback {
                    // When extraction finishes, the same names are handed to updateDbProcess.
                    override fun onFinished(path: String) {

                        updateDbProcess(baseDataPath, dataPath, fileName, folder)
                    }
                })
            } else {
                Log.d("SplashActivity", "فایل با خطا دانلود شده است صبر برای تکمیل دانلود ")
                getData()
            }

        } else {
            Log.d("SplashActivity", "فایل وجود ندارد - صبر برای تکمیل انلود 1 ثانیه   ")
            // Missing zip: getZip is called with force true and downloads the file again.
            getZip(fileName, folder, force = true)
        }

    }


    /**
     * Imports every extracted file except the _BaseData.txt ones in parallel, then opens
     * MainActivity; an empty extraction folder sends the flow back to getZip.
     */
    fun updateDbProcess(baseDataPath: String, extractPath: String, fileName: String, folder: String) {
        val directory = File(extractPath)
        val extractedFiles = directory.listFiles();

        // At least one extracted file is required, and the stored server DB version is reset to 0
        // before importing.
        if (extractedFiles.size >= 1) {


            /**                                     Write LastRowVersion to the sharePref File                          */
            MSharePk.putString(MApp.applicationContext(), AppSchema.instance.serverDbVersion, "0")

            var appDao = MApp.database!!.appDao



            GlobalScope.launch(Dispatchers.IO) {

                val fullTilesDao = MApp.database!!.fullTilesDao


                val dataAppFiles = directory.listFiles()
                // Each file gets its own async job on IO, and this list lets the code wait until
                // all of them finish.
                val imports = ArrayList<Deferred<Unit>>()
                if (dataAppFiles.size >= 1) {
                    for (dataApps in directory.listFiles()) {
                        val dataFileName = dataApps.name

                        if (!dataFileName.endsWith("_BaseData.txt")) {
                            // The whole file is read into memory on the loop's coroutine before
                            // its job is started.
                            val value = dataApps.readText()


                            try {
                                // The catch covers only creating the job; a failing job makes
                                // awaitAll throw, which skips callBack.
                                imports.add(async(Dispatchers.IO, block = UpdateDbProcessItem(fullTilesDao, value, dataApps)))
                            } catch (e: Exception) {
                            }
                        }

                    };

                    // The main screen starts once every import has finished.
                    imports.awaitAll()
                    callBack()
                }


            }
        } else {
            getZip(fileName, folder)

        }
    }

    private fun callBack() {

        // Called from the IO coroutine, so the hand-off goes through the UI thread.
        runOnUiThread {
            startMainActivity()
        }


    }

    private fun startMainActivity() {
        GlobalScope.launch(Dispatchers.Main) {


            // StartMainActivityIo runs on IO and is awaited before the loading view is hidden and
            // MainActivity opens.
            withContext(Dispatchers.IO, block = StartMainActivityIo())


            val loadingView: View = findViewById(R.id.splash_loading_view)
            loadingView.visibility = View.GONE
            val i = Intent(this@SplashActivity, MainActivity::class.java)
            this@SplashActivity.startActivity(i)
            finish()


        }


    }


    fun initPassWord() {
    }
}
