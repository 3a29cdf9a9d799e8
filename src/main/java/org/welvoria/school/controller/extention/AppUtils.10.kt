package org.welvoria.school.controller.extention

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.core.content.FileProvider
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.orhanobut.dialogplus.DialogPlus
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.view.Permission.MPermission
import ir.hamiResane.lib.view.Permission.PermissionCallback
import ir.hamiResane.lib.view.Permission.PermissionItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.greenrobot.eventbus.EventBus

/**
 * Asks for storage permission. Once that is done, a pdf item opens its local file if present and
 * otherwise shows the download dialog. Other types do nothing.
 */
fun checkFileDownloadPermissionFromUrl(context: Context, item: TileAdapterModel, type: String) {
    val permissions = ArrayList<PermissionItem>()
    permissions.add(
        PermissionItem(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            context.getString(R.string.downloaded_msg),
            R.drawable.permission_ic_storage
        )
    )
    MPermission.create(context)
        .title(context.getString(R.string.login_permission_title))
        .permissions(permissions)
        .msg(context.getString(R.string.select_file_permission_msg))
        .animStyle(R.style.PermissionAnimFade)
        .checkMutiPermission(object : PermissionCallback {
            override fun onClose() {}

            override fun onFinish() {
                if (type == AppSchema.instance.pdfFile) {
                    // Skips "getfile" (7 characters) plus one separator, so
                    // ".../getfile/report.pdf" gives "report.pdf". If "getfile" is absent, indexOf
                    // is -1 and the name starts at index 7 of eventData.
                    val fileName = item.eventData.substring(item.eventData.indexOf("getfile") + 8)
                    if (AppSchema.instance.getDownloadDocFolderPath(fileName).exists()) {
                        val target = Intent(Intent.ACTION_VIEW)
                        // On API 21 and above, opening the file is handed off through an EventBus
                        // Event carrying pdfExtension.
                        if (Build.VERSION.SDK_INT >= 21) {
                            EventBus.getDefault().post(
                                Event(
                                    AppSchema.instance.pdfExtension,
                                    item,
                                    fileName
                                )
                            )
                        } else if (Build.VERSION.SDK_INT >= 24) {
                            val file = File(AppSchema.instance.getDownloadDocFolderPath(fileName).toString())
                            val apkURI = FileProvider.getUriForFile(
                                context,
                                context.packageName + ".provider",
                                file
                            )
                            try {
                                target.data = apkURI
                                // Assignment replaces any earlier flags, so NEW_TASK is added
                                // afterwards. It is needed when context is not an Activity.
                                target.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(target)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            target.setDataAndType(
                                Uri.fromFile(File(AppSchema.instance.getDownloadDocFolderPath(fileName).toString())),
                                "application/pdf"
                            )
                            val intent = Intent.createChooser(target, "Open File")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                    } else {
                        showDownloadDialog(context, item.eventData, fileName, type, item)
                    }
                }
            }

            override fun onDeny(permission: String, position: Int) {
            }

            override fun onGuarantee(permission: String, position: Int) {
            }
        })
}


fun openWifiSetting() {
    EventBus.getDefault().post(Event(AppSchema.instance.showWifiSetting))
}

fun openMobileDataSetting() {
    EventBus.getDefault().post(Event(AppSchema.instance.showMobileSetting))
}


suspend fun getTemplateById(templateId: Int): Template {
    // Throws if MApp.database has not been set yet.
    MApp.database!!.getTemplateBuilderDao().let {
        return it.getTemplateById(templateId)
    }
}

suspend fun getTemplateRowsById(templateId: Int): MutableList<TemplateRows> {
    MApp.database!!.getTemplateBuilderDao().let {
        return it.getTemplateRows(templateId)
    }
}

suspend fun getRowChildesById(rowId: Int): MutableList<TemplateChildes> {
    MApp.database!!.getTemplateBuilderDao().let {
        return it.getTemplateChildes(rowId)
    }
}

/**
 * Cached in AppSchema: 0.0 means not yet measured, so the default display is read only once.
 */
fun getDisplayWidth(): Double {
    if (AppSchema.instance.displayWidth == 0.0) {
        val displayMetrics = DisplayMetrics()
        (MApp.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            displayMetrics
        )
        AppSchema.instance.displayWidth = displayMetrics.widthPixels.toDouble()

    }
    return AppSchema.instance.displayWidth
}

fun getDisplayHeight(): Double {
    if (AppSchema.instance.displayHeight == 0.0) {
        val displayMetrics = DisplayMetrics()
        (MApp.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            displayMetrics
        )
        AppSchema.instance.displayHeight = displayMetrics.heightPixels.toDouble()
    }
    return AppSchema.instance.displayHeight
}

// Closes the waiting dialog shown while switching access and reloads the access list
private val stopAccessSwitchProcessRunnable = {
    stopAccessSwitchProcess()
}

fun stopAccessSwitchProcess() {
    if (AppSchema.instance.waitingDialog != null) {
        (AppSchema.instance.waitingDialog as DialogPlus).dismiss()
        AppSchema.instance.waitingDialog = null
        EventBus.getDefault().post(LoadAppEvent("INIT_PROFILE_ACCESS_LIST"))
        // The re-run 500 ms later finds waitingDialog null and does nothing, unless a new dialog
        // has been set by then.
        android.os.Handler(android.os.Looper.getMainLooper())
            .postDelayed(stopAccessSwitchProcessRunnable, 500)
    }
}

fun loadAppData(preDbVersion: String? = null, accId: Int = 0) {
    // Reentrancy guard: a load already in progress makes further calls return at once. Every
    // failure path below clears the flag again.
    if (AppSchema.instance.loadingHomeData) {
        return
    }
    var accessId = accId
    var folder = ""
    AppSchema.instance.loadingHomeData = true
    Log.d("HomeLogs", "شروع  لود اپ ")
    if (!isNetworkAvailable(MApp.applicationContext())) {
        // The network problem is reported only when no access switch is in progress
        if (AppSchema.instance.waitingDialog == null) {
            EventBus.getDefault().post(LoadAppEvent(AppSchema.instance.loadAppNetProblem, ""))
        }
        stopAccessSwitchProcess()
        // The flag was set before the network check, so it has to be cleared here or later loads
        // would always return early.
        AppSchema.instance.loadingHomeData = false
        disableRefreshing()
        return
    }
    // Runs on the IO dispatcher because getZip deletes and checks files on disk.
    GlobalScope.launch(Dispatchers.IO) {
        getZip(preDbVersion ?: "", folder, accessId = accessId)
    }
}

fun getZip(fileName: String = "", folder: String, force: Boolean = false, accessId: Int = 0) {
    Log.d("HomeLogs", "شروع  متد دریافت زیپ ")

    var rootName = fileName
    // Strips ".zip" so it is not doubled when basePath and the download name add it back:
    // "data.zip" becomes "data", giving ".../data.zip".
    rootName = rootName.replace(".zip", "")

    // Without a file name, the last zip in the OBB directory is used
    if (fileName.isEmpty()){
        val path: File = File(
            MApp.applicationContext().obbDir
                .toString() + "/"
        )
        val files = path.listFiles()
        if (files.size > 0){
            val f: File = files.get(files.size - 1)
             rootName = f.name.replace(".zip", "")
        }

    }

    val basePath: String = MApp.applicationContext().obbDir.toString() + "/" + rootName + ".zip"
    val extractPath: String = MApp.applicationContext().obbDir.toString() + "/" + "CpData/"
    val extractDirectory = File(extractPath)
    // The extraction folder is cleared on every call so files from an earlier extraction do not
    // mix with the new one.
    extractDirectory.deleteRecursively()
    // Deleting the cached zip forces a fresh download below.
    if (force) {
        File(basePath).deleteRecursively()
    }
    if (!extractDirectory.exists())
        extractDirectory.mkdir()

    try {
        certificate()
        Log.d("Status","Filename : "+fileName + " Is Force ? "+force + " IsFile : "+File(basePath).isFile +" length : "+File(basePath).length().toInt()+" basePath : "+basePath)
        // A zip of 0 or 1 bytes counts as absent, so it is downloaded again.
        if (File(basePath).isFile && File(basePath).length().toInt() > 1) {
            Log.d("HomeLogs", "فایل از قبل وجود داشته است  ")
            downloadCompleted(fileName, folder, accessId)

        } else {
            Log.d("HomeLogs", "فایل از قبل وجود نداشته است ")

            // The server file carries a "_Splited.zip" suffix, but it is saved as rootName.zip so
            // it matches basePath and is found on the next call.
            PRDownloader.download(
                ApiService.baseUrl + "api/download/GetBaseData/" + rootName + "_Splited.zip",
                MApp.applicationContext().obbDir.toString(), rootName + ".zip"
            )
                .build()
                .setOnStartOrResumeListener { }
                .setOnPauseListener { }
                .setOnCancelListener { }
                .setOnProgressListener { }
                .start(object : OnDownloadListener {
                    override fun onDownloadComplete() {
                        Log.d("HomeLogs", "تکمیل دانلود")

                        // downloadCompleted runs on the main thread 2 s after the download
                        // finishes.
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                            downloadCompleted(fileName, folder, accessId)
                        }, 2000)
                    }

                    override fun onError(error: com.downloader.Error?) {
                        setHeaderTitle("خطا در دریافت اطلاعات")
                        // After 2 s the normal header title comes back and the load is retried
                        // with the same access id.
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                            setHeaderTitle(AppSchema.instance.headerTitle)
                            loadAppData(accId = accessId)
                        }, 2000)
                        // The flag is cleared here at once, before the delayed retry runs, so the
                        // retry's loadAppData passes its reentrancy guard.
                        stopAccessSwitchProcess()
                        AppSchema.instance.loadingHomeData = false
                        disableRefreshing()
                    }
                })
        }
    } catch (ex: Exception) {
        stopAccessSwitchProcess()
        AppSchema.instance.loadingHomeData = false
        disableRefreshing()
    }
}
