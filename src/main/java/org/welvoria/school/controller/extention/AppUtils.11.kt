package org.welvoria.school.controller.extention

import android.util.Log
import android.view.View
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import ir.hamiResane.lib.AppSchema
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.service.SendLogWorker
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.LogType
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.greenrobot.eventbus.EventBus

// Top-level helpers for the app: loading Lottie animations from a JSON file,
// gathering the app details, parsing query strings, building avatar and profile
// values, sending log work, and setting the header title.
fun loadJsonLottieToView(filePath:String,
                         lottieView: LottieAnimationView,
                         shimmer: ShimmerFrameLayout?
){
    val jsonLottieFile = File(filePath)
    // A missing file does nothing, so the shimmer stays visible.
    if (jsonLottieFile.exists()) {
        // Lets images referenced by the JSON resolve from the "images/" assets folder.
        lottieView.setImageAssetsFolder("images/")

        val inputStream = BufferedInputStream(FileInputStream(jsonLottieFile), 1024)
        // A null cache key means this composition is not cached by Lottie.
        LottieCompositionFactory.fromJsonInputStream(inputStream, null)
            .addListener {composition ->
                Log.d("JsonAnim load :", "Success")
                // The shimmer is hidden only on success; on failure it stays.
                shimmer?.visibility = View.GONE
                lottieView.setComposition(composition)
            }
            .addFailureListener { it.printStackTrace() }
    }
}

// The details are filled in asynchronously, so the returned value may still be null.
fun getAppDetails(): AppDetails? {
    var app:AppDetails? = null
    GlobalScope.launch(Dispatchers.Main) {
        val appDao = MApp.database!!.appDao
        val profileDao = MApp.database!!.profileDao


        val profileDetails = async (Dispatchers.IO){ loadProfile(profileDao) }
        val setting = async (Dispatchers.IO){ loadSettings(appDao) }
        val notifications = async (Dispatchers.IO){ loadNotifications(appDao) }
        val drawer = async (Dispatchers.IO){ loadDrawers(appDao) }

        // The four loads already run in parallel on IO; awaiting them in turn only collects the
        // results.
        val awaitAppDetails = setting.await()
        val notify = notifications.await()
        val profile = profileDetails.await()
        val drawers = drawer.await()
        app = AppDetails(notify, drawers, awaitAppDetails, profile, profile.score)
    }
    return app

}

fun getQueryStringParams(url: String, param: String): Any {
    val arr = url.split("$param=")
    if (arr.isNotEmpty()) {
        val arr2 = arr[0].split("&")
        if (arr2.isNotEmpty()) {
            // Integer.parseInt throws NumberFormatException if the chosen piece is not a whole
            // number.
            return Integer.parseInt(arr2[0])
        } else {
            return Integer.parseInt(arr[0])
        }
    } else return 0
}

fun getParamsMapFromQueryString(query: String): MutableMap<String, String> {
    val params: MutableMap<String, String> = HashMap()

    val arr = query.split("&")
    if (arr.isNotEmpty()) {
        for (a in arr) {
            val arr3 = a.split("=")
            // Pieces with no "=" or more than one are dropped, and a repeated key keeps its last
            // value, e.g. "a=1&b&c=2=3&a=4" gives {a=4}.
            if (arr3.isNotEmpty() && arr3.size == 2) {
                params[arr3[0]] = arr3[1]
            }
        }
    }
    else {
        val arr3 = query.split("=")
        if (arr3.isNotEmpty() && arr3.size == 2) {
            params[arr3[0]] = arr3[1]
        }
    }
    return params
}

/**
 * Appends a random "v" value in [21654, 54897465), e.g. "a.png?v=30000", so each call yields a new
 * URL and a copy cached under the old one is not reused.
 */
fun setAvatarPicUrl(pic: String) = pic + "?v=" + Random.nextInt(21654, 54897465)

fun createPicProfileRand(url: String) = url

fun saveImageFileToLocal(fileName: String){

}

fun setDrawerProfileDetails() {
    EventBus.getDefault().post(LoadAppEvent(AppSchema.instance.initProfileDetails))
}

fun initSendLogWorker(tileId: Int, logType: LogType , logPosition: LogPosition, logDesc: String = "") {
    GlobalScope.launch(Dispatchers.IO) {
        val app = LogTiles()
        app.tileId = tileId
        // The log type is stored as the string form of its value.
        app.type = logType.value.toString()
        app.logPosition = logPosition.value

        val g = Gson()
        val appString = g.toJson(app)

        val cat = Data.Builder()
            .put("LOG_DATA", appString)
            .build()

        val myConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val oneTimeWorkRequest = OneTimeWorkRequestBuilder<SendLogWorker>()
            .setInputData(cat)
            .setConstraints(myConstraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
            .build()
        WorkManager.getInstance().enqueue(oneTimeWorkRequest)
    }
}

fun setHeaderTitle(title: String = "") {
    EventBus.getDefault().post(PushEvent("SET_HEADER_TITLE", title))
}
