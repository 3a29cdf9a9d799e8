package org.welvoria.school.view.activity

import android.util.Log
import com.downloader.Error
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnStartOrResumeListener
import ir.hamiResane.lib.AppSchema
import kotlinx.coroutines.CoroutineScope
import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.view.fragment.authentication.saveDbFile
import java.io.File

/** The splash's base-data sync: asks the server for the app data (getAppData). */
fun GetDataAction(activity: SplashActivity): suspend CoroutineScope.() -> Unit = {
    activity.getAppData()
}

class GetZipStartOrResumeListener : OnStartOrResumeListener {
    override fun onStartOrResume() {
        Log.d("SplashActivity", "download started")
    }
}

class GetZipPauseListener : OnPauseListener {
    override fun onPause() {
        Log.d("SplashActivity", "download paused")
    }
}

class GetZipCancelListener : OnCancelListener {
    override fun onCancel() {
        AppSchema.instance.loadingHomeData = false
    }
}

/** The base-data zip is on disk: unzip and import it; on an error the sync starts again. */
class GetZipDownloadListener(private val activity: SplashActivity, private val fileName: String, private val folder: String) : OnDownloadListener {
    override fun onDownloadComplete() {
        activity.runOnUiThread { activity.downloadCompleted(fileName, folder) }
    }

    override fun onError(error: Error?) {
        activity.runOnUiThread { activity.getData() }
    }
}

/** Imports one extracted base-data file into Room. */
fun UpdateDbProcessItem(dao: FullTilesDao, text: String, file: File): suspend CoroutineScope.() -> Unit = {
    saveDbFile(text, dao, file)
}

/** Before MainActivity opens: marks the home data as loaded. */
fun StartMainActivityIo(): suspend CoroutineScope.() -> Unit = {
    AppSchema.instance.loadingHomeData = false
}
