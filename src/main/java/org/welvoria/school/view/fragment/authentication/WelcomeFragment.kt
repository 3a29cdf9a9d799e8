/*
 * Runs the welcome screen's first sync and data download. getData posts device and version details
 * to the sync endpoint, writes the returned settings, menus, profile, access groups, templates and
 * pre-requests to the local database, and passes the returned file name to getZip. getZip
 * downloads that zip into the obb directory, and downloadCompleted unzips it into obbDir/CpData
 * through ZipManager with a ZipCallback holding this fragment and its paths. updateDbProcess,
 * which takes the same extract and base-data paths, imports the extracted files and then calls
 * callBack, which connects the SignalR hub and either opens MainActivity or shows the submit card.
 * Most failures loop back into getData, either at once or after 500 ms through mHandler, and
 * onDestroyView cancels those pending retries.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.view.fragment.authentication

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.Zip.ZipManager
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.MButton
import ir.hamiResane.lib.view.MTextViewBold

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType
import okhttp3.RequestBody

import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.extention.certificate
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.getVersionCode
import org.welvoria.school.controller.extention.initSendLogWorker
import org.welvoria.school.controller.extention.isNetworkAvailable
import org.welvoria.school.controller.extention.isShow
import org.welvoria.school.controller.extention.setAvatarPicUrl
import org.welvoria.school.controller.service.SignalRWebSocket
import org.welvoria.school.controller.utils.setSelectedAccess
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.AppVersionEntity
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Settings
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.view.MainActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WelcomeFragment : Fragment() {
    companion object {
        /**
         * Builds the fragment with an empty argument bundle; none of the shown code reads any
         * argument.
         */
        fun newInstance(): WelcomeFragment {
            val args = Bundle()
            val fragment = WelcomeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set from the sync response's fileName field; getZip and downloadCompleted receive the name
     * as a parameter instead of reading this field.
     */
    private var fileName: String = ""
    /**
     * Only cleared in onDestroyView in the shown code.
     */
    var fileData: String = ""
    /**
     * Its accessId is sent with every sync request as the access id part; a fresh AccessGroups
     * supplies whatever default accessId that class gives.
     */
    var selectedAccess = AccessGroups()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so both
     * retry runnables run getData on that thread.
     */
    private var mHandler = Handler()

    // Retries the sync request after a failed call
    private var messageRunnable: Runnable = object : Runnable {
        // Runs a whole new sync, not just a resend, so a response that arrives after a retry still
        // goes through onResponse in full.
        override fun run() {
            getData()
        }
    }

    // Retries the sync request while the network is unavailable
    private var netMessageRunnable: Runnable = object : Runnable {
        override fun run() {
            getData()
        }
    }


    /**
     * The first sync is started through a Main-dispatched coroutine, so it runs after
     * onViewCreated returns and the submit listener below is already set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        GlobalScope.launch(Dispatchers.Main) {
            getData()
        }

        val submitWelcome = requireView().findViewById<MButton>(R.id.btn_submit_welcome)
        // The submit button is inside cv_waiting_submit, which callBack shows only when the intro
        // list is non-empty.
        submitWelcome.setOnClickListener {
            startMainActivity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frg_welcome, container, false)
    }

    /**
     * The login flag's key joins the hasLogin value with the app's versionName, so a later app
     * version finds no flag under its own key.
     */
    private fun startMainActivity() {
        MSharePk.putBoolean(requireActivity(),
                AppSchema.instance?.hasLogin.toString() + MApp.packageInfo!!.versionName, true)
        GlobalScope.launch(Dispatchers.Main) {
            // The version row is written on IO before MainActivity is started, so the next
            // activity can read it; the row always uses id 1.
            withContext(Dispatchers.IO) {
                val appVer = AppVersionEntity()
                appVer.appVersion = MApp.packageInfo!!.versionCode.toString()
                appVer.id = 1
                MApp.database!!.getAppVersionDao().insertAppVersion(appVer)
            }
            val i = Intent(requireActivity(), MainActivity::class.java)
            startActivity(i)
            // Finishing the host activity removes the welcome screen from the back stack.
            requireActivity().finish()
        }
    }

    /**
     * Sends the sync request and parses its reply, or schedules itself again; it must run while
     * the view exists, because it reads requireView and requireContext.
     */
    fun getData() {
        if (!requireContext().isNetworkAvailable()) {
            // Removing the pending runnable before posting keeps at most one offline retry queued,
            // so repeated calls don't stack up; while offline, the check repeats every 500 ms.
            mHandler.removeCallbacks(netMessageRunnable)
            mHandler.postDelayed(netMessageRunnable, 500)
            return
        }

        requireView().findViewById<MTextViewBold>(R.id.tv_preparing_status).setText(requireActivity().resources.getString(R.string.connecting))
        initSendLogWorker(0, LogType.Action, LogPosition.WelcomeApi)

        // The stored server db version defaults to "0" when no value has been saved;
        // updateDbProcess writes "0" back after each extraction.
        val fullDbVersion = MSharePk.getString(requireActivity(), AppSchema.instance?.serverDbVersion!!, "0")

        val dbVersion: RequestBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), fullDbVersion!!
                )
        val appVer: RequestBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), getVersionCode().toString()
                )
        // Sent as the SDK level and the release name joined by a space, for example "33 13".
        val androidVer: RequestBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), Build.VERSION.SDK_INT.toString() + " " + Build.VERSION.RELEASE.toString()
                )

        val devModel: RequestBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), Build.MANUFACTURER + " " + Build.MODEL
                )

        val devUid: RequestBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), Utils.instance?.getDeviceID()!!
                )

        val accIdRequest: RequestBody =
                RequestBody.create(
                        MediaType.parse("text/plain"), selectedAccess.accessId.toString()
                )

        // Every text part is plain-text form data; the token comes from the mobile number and the
        // app key, so getMobile must return a value here.
        ApiService.apiInterface.getSyncData(Utils.instance.getuserToken(getMobile(requireActivity())!!, MApp.dataParser.appKey),
                dbVersion, appVer, androidVer, devModel, devUid, accIdRequest).enqueue(
                object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // A reply that lands after the fragment has been detached is dropped,
                        // since the code below needs requireActivity and the view.
                        if (!isAdded) return
                        // An unsuccessful response or an empty body is retried like a failed call.
                        if (response.isSuccessful && response.body() != null) {
                            try {
                                val resData: JsonElement = response.body()!!["data"]
                                // Stored on the fragment as well, so it can be logged below.
                                this@WelcomeFragment.fileName = resData.asJsonObject["fileName"].asString
                                val folder: String? = resData.asJsonObject["folder"].asString
                                // A missing pic key and a JSON null both give an empty pic; the
                                // shared preference is written only when the key is present, so a
                                // null pic stores an empty string.
                                val pic = if (resData.asJsonObject["pic"]?.isJsonNull == false) setAvatarPicUrl(resData.asJsonObject["pic"].asString) else ""
                                if (resData.asJsonObject.has("pic"))
                                    MSharePk.putString(requireActivity(), AppSchema.instance?.picFile!!, pic)

                                var accessId = 0
                                if (resData.asJsonObject.has("accessId")) {
                                    // toString keeps a JSON number's digits, so 12 becomes "12"
                                    // and then 12; a quoted value such as "12" keeps its quotes,
                                    // toInt then throws, and the catch below restarts the sync.
                                    val id = resData.asJsonObject["accessId"].toString()
                                    accessId = id.toInt()
                                }
                                var setting: Settings? = null
                                val resSetting = resData.asJsonObject["setting"]
                                if (resSetting != null) {
                                    val data = resSetting.toString()
                                    setting = Gson().fromJson(data, Settings::class.java)
                                    // A settings object with no coin name takes the local score
                                    // string.
                                    if (setting.coinName.isNullOrEmpty()) {
                                        setting.coinName = getString(R.string.score)
                                    }
                                }

                                val data = Gson().fromJson(resData.asJsonObject["menus"].toString(), Array<Drawer>::class.java)
                                val drawers = data.toList()

                                // toString on a JSON string keeps its quotes, so "abc" arrives as
                                // "\"abc\"" and the replace strips it to abc; a missing key yields
                                // the text null.
                                val fName = resData.asJsonObject["fname"].toString().replace("\"", "")
                                val lName = resData.asJsonObject["lname"].toString().replace("\"", "")
                                // A missing or non-numeric score throws here and sends the catch
                                // below into a fresh getData.
                                val score = resData.asJsonObject["score"].toString().toInt()
                                val profile = Profile(fName, lName, pic, score)

                                // Each list stays empty when its key is absent, and the empty
                                // checks in the coroutine below then leave the stored rows alone.
                                var access: MutableList<AccessGroups> = ArrayList()
                                if (resData.asJsonObject.has("access")) {
                                    val accessData = Gson().fromJson(resData.asJsonObject["access"].asJsonArray, Array<AccessGroups>::class.java)
                                    access = accessData.toList().toMutableList()
                                }

                                var templates: MutableList<Template> = ArrayList()
                                if (resData.asJsonObject.has("template")) {
                                    val parser = Gson().fromJson(resData.asJsonObject["template"].asJsonArray, Array<Template>::class.java)
                                    templates = parser.toList().toMutableList()
                                }

                                var templateRows: MutableList<TemplateRows> = ArrayList()
                                if (resData.asJsonObject.has("rows")) {
                                    val parser = Gson().fromJson(resData.asJsonObject["rows"].asJsonArray, Array<TemplateRows>::class.java)
                                    templateRows = parser.toList().toMutableList()
                                }

                                var templateChildes: MutableList<TemplateChildes> = ArrayList()
                                if (resData.asJsonObject.has("childes")) {
                                    val parser = Gson().fromJson(resData.asJsonObject["childes"].asJsonArray, Array<TemplateChildes>::class.java)
                                    templateChildes = parser.toList().toMutableList()
                                }

                                // The database writes run in a launched coroutine that getZip,
                                // called below, does not wait for, so the download can begin
                                // before these rows are stored.
                                GlobalScope.launch(Dispatchers.Main) {
                                    if (resData.asJsonObject.has("preRequest")) {
                                        val preRequestData = resData.asJsonObject["preRequest"].asJsonArray
                                        val tempList = ArrayList<JsonElement>()
                                        // Saved in batches of 90
                                        for (item in preRequestData) {
                                            // The check runs before each add, so 200 items are
                                            // saved as 90, 90 and then the last 20 after the loop.
                                            if (tempList.size >= 90) {
                                                withContext(Dispatchers.IO) {
                                                    tempList.savePreRequests()
                                                }
                                                tempList.clear()
                                            }
                                            tempList.add(item)
                                        }
                                        if (tempList.isNotEmpty()) withContext(Dispatchers.IO) { tempList.savePreRequests() }
                                    }

                                    // Zero means the response had no accessId, so the stored
                                    // selection is left unchanged.
                                    if (accessId != 0)
                                        accessId.setSelectedAccess()

                                    if (access.isNotEmpty()) {
                                        val accessDao = MApp.database!!.getAccessGroupsDao()
                                        withContext(Dispatchers.IO) {
                                            accessDao.deleteAndInsertAccess(access)
                                        }
                                    }

                                    // Settings are replaced only when the response carried them,
                                    // but the drawer menu is always replaced, even with an empty
                                    // list.
                                    withContext(Dispatchers.IO) {
                                        MApp.database!!.getAppDao().let { dao ->
                                            if (setting != null)
                                                dao.deleteAndInsertSettings(setting)

                                            dao.deleteAndInsertDrawers(drawers)
                                        }
                                    }

                                    withContext(Dispatchers.IO) {
                                        MApp.database!!.getProfileDao().insertAndUpdate(profile)
                                    }

                                    // Each template table is replaced only when its list is
                                    // non-empty, so an absent key keeps the previous rows.
                                    withContext(Dispatchers.IO) {
                                        MApp.database!!.getTemplateBuilderDao().let { dao ->
                                            if (templates.isNotEmpty())
                                                dao.deleteAndUpdateTemplates(templates)

                                            if (templateRows.isNotEmpty())
                                                dao.deleteAndUpdateTemplateRows(templateRows)

                                            if (templateChildes.isNotEmpty())
                                                dao.deleteAndUpdateTemplateChildes(templateChildes)
                                        }
                                    }
                                }

                                Log.d("fileName", fileName)
                                // A missing or null folder field makes asString or this assertion
                                // throw, and the catch starts a new sync.
                                Log.d("folder", folder!!)
                                getZip(fileName, folder)
                            } catch (e: Exception) {
                                // A parse error retries at once, without the 500 ms delay used for
                                // failed calls.
                                getData()
                            }
                        } else onFailure(call, Throwable(response.message()))
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        if (!isAdded) return
                        // Same single-pending pattern as the offline retry, but with
                        // messageRunnable, so onDestroyView can cancel both.
                        mHandler.removeCallbacks(messageRunnable)
                        mHandler.postDelayed(messageRunnable, 500)
                    }
                }
        )
    }

    /**
     * Sets up the obb paths for the zip and its extract folder, then either forces a fresh
     * download or downloads the named zip.
     */
    fun getZip(fileName: String = "", folder: String = "", force: Boolean = false) {
        requireView().findViewById<MTextViewBold>(R.id.tv_preparing_status).setText(requireActivity().resources.getString(R.string.receiving_data))
        Log.d("WelcomeLogs", "شروع  متد دریافت زیپ ")
        var zipName = fileName.replace(".zip", "")
        // Without a name, fall back to the last file already in the obb directory
        if (fileName.isEmpty()) {
            val filesList = File(MApp.applicationContext().obbDir.toString() + "/").listFiles()
            if (filesList!!.isNotEmpty()) {
                val file = filesList.get(filesList.size - 1)
                zipName = file.name.replace(".zip", "")
            }
        }

        val basezipPath = MApp.applicationContext().obbDir.toString() + "/" + zipName + ".zip"
        val basePath = MApp.applicationContext().obbDir.toString() + "/CpData/"
        val folderChild = File(basePath)
        // The extract folder is emptied on every call, so updateDbProcess only imports files from
        // the current zip.
        folderChild.deleteRecursively()
        if (force)
            // Forcing deletes the stored zip, which sends the check below into the download
            // branch.
            File(basezipPath).deleteRecursively()

        if (!folderChild.exists()) folderChild.mkdir()
        try {
            certificate()

            Log.d("Status", "Filename : $fileName Is Force ? $force IsFile : ${File(basezipPath).isFile} length : ${File(basezipPath).length().toInt()} " +
                    "basePath : $basezipPath")

            // Here the zip is already a file, so the call repeats with force set; that call
            // deletes the zip and downloads it again.
            if (File(basezipPath).isFile && File(basezipPath).length().toInt() > 1) {
                Log.d("WelcomeLogs", "فایل از قبل وجود داشته است  ")
                if (File(basezipPath).isFile)
                    getZip(fileName, folder, true)
                else if (File(basezipPath).length().toInt() >= 1) {
                    downloadCompleted(fileName, folder = folder)
                }
            } else {
                Log.d("WelcomeLogs", "فایل از قبل وجود نداشته است ")
                // The server file has a _Small suffix but is saved without it, so abc_12.zip is
                // fetched as abc_12_Small.zip and stored as obbDir/abc_12.zip.
                PRDownloader.download(ApiService.baseUrl + "api/download/GetBaseData/" + zipName + "_Small.zip", MApp.applicationContext().obbDir.toString(), "$zipName.zip")
                        .build()
                        .setOnStartOrResumeListener { }
                        .setOnPauseListener { }
                        .setOnCancelListener { }
                        .setOnProgressListener { progress ->
                            val progressPercent = progress.currentBytes / 1000
                            // Both byte counts are divided by 1000 before the ratio, so 250000 of
                            // 1000000 bytes shows 250 * 100 / 1000 = 25%.
                            val size = progress.totalBytes / 1000
                            Log.d("Status", "Download onProgress Listener : $progressPercent / $size")
                            if (progressPercent > 0 && progress.totalBytes > 0) {
                                requireView().findViewById<MTextViewBold>(R.id.tv_preparing_status).setText(requireActivity().resources
                                        .getString(R.string.receiving_data) + " " + (progressPercent * 100 / size).toString() + "%")
                            }
                        }
                        .start(object : OnDownloadListener {
                            override fun onDownloadComplete() {
                                Log.d("WelcomeLogs", "تکمیل دانلود")
                                val handler = Handler(Looper.getMainLooper())
                                // downloadCompleted runs 2 seconds after the listener fires, on
                                // the main looper.
                                handler.postDelayed(Runnable { downloadCompleted(fileName, folder) }, 2000)
                            }

                            override fun onError(error: com.downloader.Error?) {
                                Log.d("WelcomeLogs", "خطا در دانلود ")
                                // A failed download restarts the whole sync, which requests a file
                                // name again.
                                getData()
                            }
                        })
            }
        } catch (e: Exception) {
            // An exception while preparing the download only clears the home-data loading flag;
            // nothing is retried from here.
            AppSchema.instance?.setLoadingHomeData(false)
        }
    }

    /**
     * Unzips the downloaded file into CpData or, when the zip is missing or unusable, falls back
     * to another download or a new sync.
     */
    fun downloadCompleted(fileName: String, folder: String) {
        Log.d("WelcomeLogs", "دانلود تکمیل شده است $fileName")
        var zipName = fileName.replace(".zip", "")
        var zipPath = MApp.applicationContext().obbDir.toString() + "/" + zipName + ".zip"
        val extractPath = MApp.applicationContext().obbDir.toString() + "/CpData/"
        // The base data file name uses the part of zipName before the first underscore, so abc_12
        // gives CpData/abc_BaseData.txt.
        val dbPath = "$extractPath" + zipName.split('_')[0] + "_BaseData.txt"

        if (File(zipPath).isFile) {
            Log.d("WelcomeLogs", "فایل زیپ وجود دارد  ")
            if (File(zipPath).length().toInt() != 0 && File(zipPath).name.endsWith(".zip"))
                // The app key is passed to ZipManager.unzip, and the ZipCallback receives this
                // fragment, the extract and base-data paths, the file name and the folder.
                ZipManager.unzip(zipPath, extractPath, MApp.dataParser.appKey, ZipCallback(this, extractPath, dbPath, fileName, folder))
            else {
                Log.d("WelcomeLogs", "فایل با خطا دانلود شده است صبر برای تکمیل دانلود ")
                // An empty file or one not ending in .zip restarts the sync instead of trying
                // again to unzip.
                getData()
            }
        } else {
            Log.d("WelcomeLogs", "فایل وجود ندارد - صبر برای تکمیل انلود 1 ثانیه   ")
            // A missing zip is downloaded again with force, which also clears CpData.
            getZip(fileName, folder, true)
        }
    }


    /**
     * Imports the files that the unzip left in extractPath; if none are there, it calls getZip
     * again without force.
     */
    fun updateDbProcess(dbPath: String, extractPath: String, fileName: String, folder: String) {
        val fileDir = File(extractPath)
        val extractedFiles = fileDir.listFiles()

        if (extractedFiles!!.size >= 1) {
            requireView().findViewById<MTextViewBold>(R.id.tv_preparing_status).setText(requireActivity().resources.getString(R.string.insert_data))
            // The stored server db version goes back to "0", so the next getData sends "0" as its
            // db version.
            MSharePk.putString(MApp.applicationContext(), AppSchema.instance?.serverDbVersion!!, "0")
            val dao = MApp.database!!.getAppDao()
            GlobalScope.launch(Dispatchers.IO) {
                val fullTilesDao = MApp.database!!.getFullTilesDao()
                // The folder is counted again inside the coroutine; if it is empty by then,
                // callBack is never reached.
                if (fileDir.listFiles()!!.size < 1) return@launch
                // Every extracted file except the base data file is imported
                for (item in fileDir.listFiles()!!) {
                    // The _BaseData.txt file is skipped here; the dbPath argument isn't read in
                    // this method.
                    if (item.name.endsWith("_BaseData.txt")) continue
                    val textData = item.readText()
                    try {
                        withContext(Dispatchers.IO) {
                            saveDbFile(textData, fullTilesDao, item)
                        }
                    } catch (e: Exception) {
                        // A file that fails to save is skipped, and the loop goes on to the
                        // remaining files.
                        continue
                    }
                }
                withContext(Dispatchers.IO) {
                    // callBack switches to the UI thread itself, so calling it from IO is allowed.
                    callBack()
                }
            }
        } else
            getZip(fileName, folder)
    }

    /**
     * Finishes the sync on the UI thread. The hub connection uses the same token as the sync
     * request, and the loading view is hidden.
     */
    fun callBack() {
        this@WelcomeFragment.requireActivity().runOnUiThread {
            SignalRWebSocket.instance(requireActivity()).connectToHub(Utils.instance?.getuserToken(getMobile(requireActivity())!!, MApp.dataParser.appKey)!!)
            requireView().findViewById<MTextViewBold>(R.id.tv_preparing_status).setText(requireActivity().resources
                    .getString(R.string.ready_to_enter))
            requireView().findViewById<LinearLayout>(R.id.pv_lottie_loading).visibility = View.GONE

            val dataList = MApp.dataParser.introList
            // With no intro items MainActivity opens at once; otherwise the waiting card is shown
            // and the user continues with the submit button.
            if (dataList.isNullOrEmpty())
                startMainActivity()
            else {
                isShow(true, requireView().findViewById<CardView>(R.id.cv_waiting_submit))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the public fileData field when the view goes away.
        fileData = ""
        // Stops a pending failure or offline retry once the view is gone, since getData() needs the view.
        mHandler.removeCallbacks(messageRunnable)
        mHandler.removeCallbacks(netMessageRunnable)
    }

}
