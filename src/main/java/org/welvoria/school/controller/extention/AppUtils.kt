/*
 * Top-level Kotlin helpers for an Android app whose screens are a server-defined tree of tiles
 * stored in Room through MApp.database. convertRows, getChild and fullTileToTAM turn stored
 * FullTiles into TileAdapterModel rows sized from the cached display width. In them, tileStatus
 * and the click logs decide the price, the prerequisite text and the clicked state. eventClick
 * then routes a tapped tile by its event string, mostly by posting EventBus events. A base-data
 * sync runs from loadAppData through getZip, downloadCompleted, updateDbProcess and
 * insertTileFilesToDB, and AppSchema.instance.loadingHomeData keeps a second sync from starting
 * meanwhile. Other helpers fill template API addresses, load images with Glide, download and open
 * files with PRDownloader and show DialogPlus dialogs, sharing much of their state through the
 * AppSchema singleton.
 */
@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.controller.extention

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.werb.library.MoreAdapter
import com.willy.ratingbar.ScaleRatingBar
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.Zip.IZipCallback
import ir.hamiResane.lib.Core.Zip.ZipManager
import ir.hamiResane.lib.TemplateServiceStatus
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.BottomDialog
import ir.hamiResane.lib.view.JTextView
import ir.hamiResane.lib.view.Permission.MPermission
import ir.hamiResane.lib.view.Permission.PermissionCallback
import ir.hamiResane.lib.view.Permission.PermissionItem
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.io.deleteRecursively
import kotlin.io.readText
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.adapter.home.ApiProcess
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.service.SendLogWorker
import org.welvoria.school.controller.utils.currentDate
import org.welvoria.school.controller.utils.currentDateByDayWeek
import org.welvoria.school.controller.utils.pCurrentDateByDayWeek
import org.welvoria.school.controller.utils.persianCurrentDate
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.LogType
import org.welvoria.school.model.PageAdapterModel
import org.welvoria.school.model.Profile
import org.welvoria.school.model.Notification
import org.welvoria.school.model.Drawer
import org.welvoria.school.model.dao.AppDetailsDao
import org.welvoria.school.model.dao.FullTilesDao
import org.welvoria.school.model.dao.ProfileDao
import org.welvoria.school.model.RowAdapterModel
import org.welvoria.school.model.Settings
import org.welvoria.school.model.Status
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.TileChecker
import org.welvoria.school.model.TileCheckerType
import org.welvoria.school.model.TileDetails
import org.welvoria.school.model.TileStatus
import org.welvoria.school.model.Transactions
import org.welvoria.school.model.enums.ExFileTypeEnum
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.model.enums.MessageType
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.model.exam.Question
import org.welvoria.school.model.formBuilder.FormBuilderData
import org.welvoria.school.model.formBuilder.FormElementData
import org.welvoria.school.model.formBuilder.FormFieldData
import org.welvoria.school.model.rate.Rate
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.model.themeBuilder.ApiMethod
import org.welvoria.school.model.themeBuilder.DynamicApiResult
import org.welvoria.school.model.themeBuilder.Template
import org.welvoria.school.model.themeBuilder.TemplateChildes
import org.welvoria.school.model.themeBuilder.TemplateData
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.model.themeBuilder.ThemeEventData
import org.welvoria.school.view.MainActivity
import org.welvoria.school.view.activity.EpubReaderActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows a toast on any Context receiver; duration defaults to Toast.LENGTH_SHORT and accepts
 * Toast.LENGTH_LONG.
 */
fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

/**
 * Runs f and then returns true, so a branch or listener that must yield a Boolean can run a block
 * as one expression; eventClick wraps most of its when branches in it and discards the result.
 */
fun consume(f: () -> Unit): Boolean {
    f()
    return true
}

/**
 * Returns the Java Class of the reified type T, e.g. objectOf<String>() gives String::class.java;
 * being inline and reified, T is resolved at each call site.
 */
inline fun <reified T : Any> objectOf(): Class<T> {
    return T::class.java
}

/**
 * Shows the loading container and starts playing the given Lottie animation; hideLoading reverses
 * both steps.
 */
fun showLoading(view: View, animation: LottieAnimationView) {
    LottieAnimationView(MApp.applicationContext())
    view.visibility = View.VISIBLE
    animation.playAnimation()
}

/**
 * Null-tolerant counterpart of showLoading: hides view with GONE so it frees its layout space, and
 * pauses the animation; a null argument is simply skipped.
 */
fun hideLoading(view: View?, anim: LottieAnimationView?) {
    view?.visibility = View.GONE
    anim?.pauseAnimation()
}

/**
 * Hides the soft keyboard of the window view is attached to; view.windowToken identifies that
 * window, and flag 0 requests no special hide behavior.
 */
fun hideKeyboard(context: Context, view: View) {
    val imm: InputMethodManager =
        context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Maps a raw response object onto Status with a fresh Gson instance; setTilesDetails compares its
 * result field with AppSchema's one value to decide whether the call succeeded.
 */
fun getStatus(jsonObject: JsonObject): Status {
    return Gson().fromJson(jsonObject, Status::class.java)
}

/**
 * Sets view to VISIBLE when isShow is true and to GONE otherwise, never INVISIBLE, so a hidden
 * view takes no layout space.
 */
fun isShow(isShow: Boolean, view: View) {
    if (isShow)
        view.visibility = View.VISIBLE
    else
        view.visibility = View.GONE
}

/**
 * Reads the stored mobile number from MSharePk under the key named by AppSchema's mobileNumber.
 * When nothing is stored, AppSchema's mobile value is used and written back, so the next call
 * finds it in preferences. The !! means a null read from MSharePk throws NullPointerException.
 */
fun getMobile(context: Context): String {
    var Mobile = MSharePk.getString(context, AppSchema.getInstance().mobileNumber, "")
    if (Mobile!!.isEmpty()) {
        Mobile = AppSchema.getInstance().mobile
        MSharePk.putString(context, AppSchema.getInstance().mobileNumber, Mobile)
    }
    return Mobile
}

/**
 * Overwrites the stored mobile number that getMobile reads first, and with it the number used to
 * build user tokens.
 */
fun saveMobile(context: Context, mobile: String) {
    MSharePk.putString(context, AppSchema.getInstance().mobileNumber, mobile)
}

/**
 * Loads url into this ImageView with Glide, doing nothing when context is an Activity that
 * checkContextIsValid rejects. A null url leaves the address empty; otherwise getFullUrl adds the
 * file server prefix to a bare file name. Both listener methods return false, so Glide still puts
 * the image or the error drawable into the view itself; the listener only logs and calls the
 * callbacks.
 */
fun ImageView.loadImage(
    context: Context,
    url: String?,
    placeHolder: Drawable? = null,
    onLoadingFinished: () -> Unit = { },
    onLoadFailed: () -> Unit = { }
) {
    if (!checkContextIsValid(context))
        return
    var imageAddress: String = ""
    url?.let { imageAddress = getFullUrl(it) }
    // Replaces HttpsURLConnection's default socket factory before the request is made, as every
    // loader and downloader in this file does.
    certificate()
    val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("Load_Image_Result", "$imageAddress : Failed ${": " + e!!.message}")
            onLoadFailed()
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onLoadingFinished()
            Log.d("Load_Image_Result", "$imageAddress : Success ")
            return false
        }
    }
    // A placeholder is used both while loading and, through error(), after a failed load; without
    // one, Glide's own defaults apply.
    if (placeHolder != null) {
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(listener).placeholder(placeHolder).error(placeHolder).into(this)
    } else
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(listener).into(this)
}

/**
 * Like the loader above, but url is non-null and cacheEnable selects the disk cache: AUTOMATIC
 * when true, NONE when false, so nothing is read from or written to the disk cache and each call
 * fetches the image again (memory caching is a separate setting).
 */
fun ImageView.loadImage(
    context: Context,
    url: String,
    placeHolder: Drawable? = null,
    cacheEnable: Boolean = true,
    onLoadingFinished: () -> Unit = { },
    onLoadFailed: () -> Unit = { }
) {
    if (!checkContextIsValid(context))
        return
    var imageAddress: String = ""
    imageAddress = getFullUrl(url)
    certificate()
    val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("Load_Image_Result", "$imageAddress : Failed ${": " + e!!.message}")
            onLoadFailed()
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onLoadingFinished()
            Log.d("Load_Image_Result", "$imageAddress : Success ")
            return false
        }
    }
    if (placeHolder != null) {
        Glide.with(context).load(imageAddress).diskCacheStrategy(
            if (cacheEnable) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE
        )
            .listener(listener).placeholder(placeHolder).error(placeHolder).into(this)
    } else
        Glide.with(context).load(imageAddress).diskCacheStrategy(
            if (cacheEnable) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE
        )
            .listener(listener).into(this)
}

/**
 * Loads with DiskCacheStrategy.ALL, which keeps both the source and the transformed image on disk.
 * The progress bar is hidden on success and on failure, and onLoadingFinished also runs on both,
 * so it marks the end of loading, not success. Making the bar visible is left to the caller.
 */
fun ImageView.loadImage(
    context: Context,
    url: String,
    progressBar: ProgressBar,
    onLoadingFinished: () -> Unit = { }
) {
    if (!checkContextIsValid(context))
        return
    var imageAddress: String = ""
    imageAddress = getFullUrl(url)
    certificate()
    val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("FailedImg",url)
            onLoadingFinished()
            progressBar.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onLoadingFinished()
            Log.d("Success",imageAddress)
            progressBar.visibility = View.GONE
            return false
        }
    }
    Glide.with(context)
        .load(imageAddress)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .listener(listener)
        .into(this)
}

/**
 * Variant with a nullable progress bar and a required cache switch. If the bar is GONE it is made
 * visible before the request starts, and the listener hides it again when the load ends either
 * way; a bar that is INVISIBLE is left as it is. cacheEnable picks AUTOMATIC or NONE as in the
 * second loadImage.
 */
fun ImageView.loadImagePb(
    context: Context ,
    url : String ,
    progressBar: ProgressBar ? ,
    cacheEnable : Boolean ,
    onLoadingFinished: () -> Unit = { }
) {
    if (!checkContextIsValid(context))
        return
    var imageAddress: String = ""
    imageAddress = getFullUrl(url)
    certificate()
    val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("FailedImg",url)
            onLoadingFinished()
            progressBar?.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onLoadingFinished()
            Log.d("Success",imageAddress)
            progressBar?.visibility = View.GONE
            return false
        }
    }
    if (progressBar?.visibility == View.GONE) progressBar?.visibility =
        View.VISIBLE
    Glide.with(context).load(imageAddress)
        .diskCacheStrategy(if (cacheEnable) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE)
        .listener(listener).into(this)
}

/**
 * Passes url to Glide unchanged, without getFullUrl, so the caller must give a complete local path
 * or address; apart from that it behaves like loadImage with a nullable progress bar and
 * DiskCacheStrategy.ALL.
 */
fun ImageView.localLoadImage(
    context: Context,
    url: String,
    progressBar: ProgressBar?,
    onLoadingFinished: () -> Unit = { }
) {
    if (!checkContextIsValid(context))
        return
    var imageAddress: String = ""
    imageAddress = url
    certificate()
    val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("FailedImg",url)
            onLoadingFinished()
            progressBar?.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onLoadingFinished()
            Log.d("Success",imageAddress)
            progressBar?.visibility = View.GONE
            return false
        }
    }
    Glide.with(context)
        .load(imageAddress)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .listener(listener)
        .into(this)
}

/**
 * Loads url into imgView, not into the receiver, and hides shimmer once an image is ready.
 * onLoadingFinished runs on the first failure as well as on success. The size override is used
 * only when both overrideWidth and overrideHeight are given; Glide then decodes the image to that
 * size.
 */
fun ImageView.loadImage(
    context: Context,
    url: String,
    shimmer: ShimmerFrameLayout?,
    imgView: ImageView,
    onLoadingFinished: (() -> Unit)? = { },
    overrideWidth: Int? = null,
    overrideHeight: Int? = null,
    retry: Boolean = true

) {
    if (!checkContextIsValid(context))
        return
    var imageAddress: String? = ""
    imageAddress = getFullUrl(url)
    certificate()

    val listener = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            Log.d("FailedImg", imageAddress!!)
            onLoadingFinished?.invoke()
            // Retry the load once after a short delay; when that fails too, the shimmer is hidden
            if (!retry) {
                shimmer?.visibility = View.GONE
                return false
            }
            // The retry is posted to the main looper 100 ms later, outside Glide's failure
            // callback. It passes the same shimmer and imgView but leaves onLoadingFinished and
            // the size override at their defaults, and with retry = false its own failure only
            // hides the shimmer.
            Handler(Looper.getMainLooper()).postDelayed({
                if (shimmer != null)
                    imgView.loadImage(context, imageAddress!!, shimmer, imgView, retry = false)
                else
                    imgView.loadImage(context, imageAddress!!, null, imgView, retry = false)
            }, 100)

            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            onLoadingFinished?.invoke()
            Log.d("Success", imageAddress!!)
            shimmer?.visibility = View.GONE
            return false
        }
    }
    // A single override value is ignored; both must be non-null for override() to be applied.
    if (overrideWidth != null && overrideHeight != null) {
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(listener).override(overrideWidth, overrideHeight).into(imgView)
    } else
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(listener)
            .into(imgView)
}

/**
 * Returns false when context is an Activity that should no longer receive a Glide request. Above
 * JELLY_BEAN (API 16) it checks isDestroyed, which exists from API 17; older versions fall back to
 * isFinishing. Any other context, such as the application context, counts as valid.
 */
fun checkContextIsValid(context: Context): Boolean {
    var isValid = true
    if (context is Activity) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (context.isDestroyed()) isValid = false
        } else {
            if (context.isFinishing()) isValid = false
        }
    }
    return isValid
}

// Gives HttpsURLConnection the platform's own certificate checks (its default trust store); the
// default host name check stays in force
fun certificate() {
    val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers
    var sc: SSLContext? = null
    // If getInstance or init throws, the exception is only printed and sc stays null, so the !! on
    // sc below then throws NullPointerException from this method.
    try {
        sc = SSLContext.getInstance("SSL")
        sc!!.init(null, trustManagers, java.security.SecureRandom())
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    }
    // setDefaultSSLSocketFactory is process-wide: each call replaces the factory for every later
    // HttpsURLConnection in the app, not only for the caller's request.
    HttpsURLConnection.setDefaultSSLSocketFactory(sc!!.socketFactory)
}

/**
 * Returns details.settings when present and its id is non-zero; details null, settings null or a
 * settings object with id 0 all yield a new Settings(). E.g. stored settings with id 3 are
 * returned as they are, with id 0 they are replaced by defaults.
 */
fun getSetting(details: AppDetails?): Settings {
    var settings = Settings()
    if (details?.settings != null) {
        if (details?.settings!!.id != 0 || details?.settings!!.id == null)
            settings = details?.settings!!
    }
    return settings
}

/**
 * Children of the tile with server id id, read from Room on the calling thread; any exception,
 * including a null database reached through the !!, is swallowed and the empty list is returned.
 */
fun getTilesByParentId(id: Int): List<FullTiles> {
    var res = listOf<FullTiles>()
    try {
        res = MApp.database?.fullTilesDao!!.findByParentId(id)
    } catch (ex: Exception) {
    }
    return res
}


/**
 * All stored click logs, read on the calling thread; isClicked treats a tile as clicked when any
 * of these rows carries its server id.
 */
fun getTileLogs(): List<LogTiles> {
    return MApp.database?.logDao!!.findAll()
}

/**
 * Every stored transaction row, read synchronously from appDao on the calling thread.
 */
fun getTransaction(): List<Transactions> {
    return MApp.database?.appDao!!.findAllTransaction();
}

/**
 * Reads one tile through fullTilesDao.get(id) on the calling thread; callers in this file pass
 * server ids, such as preReqId, parentId and page ids.
 */
fun getTileById(id: Int): FullTiles {
    return MApp.database?.fullTilesDao!!.get(id)
}

/**
 * Row count that fullTilesDao.Count() reports.
 */
fun getCount(): Int {
    return MApp.database?.fullTilesDao!!.Count()
}

/**
 * Builds a page model from an already loaded tile list: background image and beforeVideo come from
 * parentTile, and rows come from convertRows with no logs, no current tile and withChilds false.
 * With empty logs no tile counts as clicked and every tile with a prerequisite keeps its NeedReq
 * message.
 */
fun convertTilesToPageAdp(tiles: List<FullTiles>, parentTile: TileAdapterModel): PageAdapterModel {
    val displayWidth = getDisplayWidth()
    val model = PageAdapterModel()
    model.backgroundImage = parentTile.backgroundImage
    model.beforeVideo = parentTile.beforeVideo
    model.rows = convertRows(tiles, emptyList(), null, false)
    return model
}


/**
 * Maps one stored tile to a TileAdapterModel inside a coroutine on the main dispatcher. The click
 * logs are read on the IO dispatcher first; tileStatus then decides price, description, preReqId
 * and clicked, and the tile's direct children are attached through getChild with needChild false,
 * so they carry no children of their own.
 */
fun fullTileToTAM(CurrentTile: FullTiles): TileAdapterModel {
    var tilec: TileAdapterModel? = null
    val displayWidth = getDisplayWidth()
    GlobalScope.launch(Dispatchers.Main) {
        var logs: List<LogTiles> = withContext(Dispatchers.IO) {
            getTileLogs()
        }
        val appSt = MApp.database!!.appDao
        var cSetting = getSetting(getAppDetails())

        var TileIsActive = tileStatus(CurrentTile, logs)

        var model = TileAdapterModel()
        model.serverId = CurrentTile.serverId
        model.parentId = CurrentTile.parentId
        model.order = CurrentTile.order
        model.title = CurrentTile.title
        model.description = CurrentTile.description
        model.coverUrl = CurrentTile.coverUrl
        model.coverJson = CurrentTile.coverJson
        model.tileImageHeight = CurrentTile.tileImageHeight
        var percent = 0.0
        try {
            percent = CurrentTile.percentWidth.toDouble()
        } catch (ex: Exception) {
        }
        // Width is percentWidth of the display and height keeps the stored aspect ratio. E.g. a
        // 1080 px display, percentWidth 50 and stored size 400 x 300 give width 540 and height 540
        // / 400 * 300 = 405. A zero or unparsable percentWidth keeps the stored height and leaves
        // the width unset.
        if (percent > 0) {
            val calWidth = (displayWidth * percent) / 100
            model.tileImageWidth = calWidth.toInt()

            model.tileImageHeight = ((model.tileImageWidth.toDouble() / CurrentTile.tileImageWidth.toDouble()) * CurrentTile.tileImageHeight.toDouble()).toInt()
        }
        model.percentWidth = CurrentTile.percentWidth.toDouble().toInt()
        model.backgroundImage = CurrentTile.backgroundImage
        model.beforeVideo = CurrentTile.beforeVideo
        model.barColor = CurrentTile.barColor
        model.toolbarFontColor = CurrentTile.barFontColor
        model.priceActive = CurrentTile.priceActive
        model.event = CurrentTile.event
        model.eventData = CurrentTile.eventData
        model.preReqId = CurrentTile.preReqId
        model.liked = CurrentTile.liked
        model.comments = CurrentTile.comments
        model.likeCount = CurrentTile.likeCount
        model.share = CurrentTile.share
        model.cmCount = CurrentTile.cmCount
        model.viewCount = CurrentTile.viewCount

        if (TileIsActive.type == TileCheckerType.NeedPayment) {
            model.price = CurrentTile.price
        } else {
            model.price = 0
        }
        // For NeedReq the description is replaced with the prerequisite message; in every other
        // case preReqId is cleared to 0, which is the value eventClick checks before it blocks a
        // tap. Only NeedPayment keeps a price, so eventClick's price check sends only those tiles
        // to the buy event.
        if (TileIsActive.type == TileCheckerType.NeedReq) {
            model.description = TileIsActive.msg
        } else {
            model.preReqId = 0
        }

        if (TileIsActive.type == TileCheckerType.Clicked) {
            model.clicked = true
        } else {
            model.clicked = false
        }

        model.childs = getChild(CurrentTile.serverId, false, logs, model)
    }
    // The model is built asynchronously and never stored in tilec.
    return tilec!!
}

/**
 * Builds the page model for pageId from its direct children, with click state taken from logs and
 * children attached by convertRows. The Room reads run on the calling thread, so this must be
 * called off the main thread.
 */
fun initConvertTiles(details: AppDetails, pageId: Int, logs: List<LogTiles>): PageAdapterModel {
    var fullTiles = MApp.database?.fullTilesDao!!.findByParentId(pageId)

    val model = PageAdapterModel()

    var currentTile = getTileById(pageId)

    // A positive pageId with a stored tile takes that tile's background image and beforeVideo when
    // they are non-empty; pageId 0 or below, or a missing tile, takes the first-page background
    // from details.settings and a blank beforeVideo. details.settings must be non-null on that
    // path because of the !!.
    if (pageId > 0 && currentTile != null) {
        if (!currentTile.backgroundImage.isNullOrEmpty()) {
            model.backgroundImage = currentTile.backgroundImage
        }
        if (!currentTile.beforeVideo.isNullOrEmpty()) {
            model.beforeVideo = currentTile.beforeVideo
        }
    } else {
        if (!details.settings!!.firstPageBgImg.isNullOrEmpty()) {
            model.backgroundImage = details.settings!!.firstPageBgImg
        }
        model.beforeVideo = ""
    }
    model.rows = convertRows(fullTiles, logs, currentTile, true)
    Log.d("Res", "End Init")
    return model
}

/** A page's rows, filled in order until their widths reach 96 percent; children are read from Room only [withChilds] (off the main thread). */
fun convertRows(fullTiles: List<FullTiles>, logs: List<LogTiles>, currentTile: FullTiles?, withChilds: Boolean): ArrayList<RowAdapterModel> {
    val displayWidth = getDisplayWidth()
    val rows = ArrayList<RowAdapterModel>()
    var len: Int = fullTiles.size
    try {
        // Estimates the row count as the summed percentWidth divided by 100, rounded up. E.g.
        // widths 50, 50 and 30 sum to 130, nRow is 1.3 and len becomes 2. The string form of a
        // Double always contains a dot, so an exact 2.0 also becomes 3; surplus passes find no
        // tiles left and add nothing. A width that does not parse keeps len at the tile count.
        var nRow = (fullTiles.map { it.percentWidth.toDouble() }.sum()) / 100
        len = nRow.toString().let {
            if (it.split(".").size > 1) {
                it.toDouble().toInt() + 1
            } else {
                it.toDouble().toInt()
            }
        }
    } catch (ex: Exception) {
    }

    if (len == 0) {
        len = fullTiles.size
    }

    if (len > 0) {
        // Position of the next tile to place, shared across all rows
        var index = 0

        // Each pass builds at most one row, taking tiles in list order from the shared index; a
        // pass that starts with no tiles left adds no row.
        for (rowIndex in 0 until len) {
            try {
                var row = RowAdapterModel()
                var tiles = ArrayList<TileAdapterModel>()
                if (fullTiles.size > index) {
                    var sumWidthInRow = 0f
                    // A row holds at most 13 tiles (i from 0 to 12); it closes when the tiles run
                    // out or when the integer widths reach 96.
                    for (i in 0..12) {
                        var tile: FullTiles?
                        var isActiveStatus: TileChecker
                        var model: TileAdapterModel
                        if (fullTiles.size > index) {
                            tile = fullTiles[index]
                            isActiveStatus = tileStatus(tile, logs)
                            model = TileAdapterModel()
                            model.id = tile.id
                            model.serverId = tile.serverId
                            model.parentId = tile.parentId
                            model.order = tile.order
                            model.title = tile.title
                            model.description = tile.description
                            model.tags = tile.tags
                            model.coverUrl = tile.coverUrl
                            model.coverJson = tile.coverJson
                            model.tileImageHeight = tile.tileImageHeight
                        } else {
                            row.items = tiles
                            rows.add(row)
                            break
                        }
                        var percent = 0.0
                        try {
                            percent = tile.percentWidth.toDouble()
                        } catch (ex: Exception) {
                        }
                        // Only a tile with a positive width gets a computed size, e.g. 25 percent
                        // on a 1080 px display gives width 270. The row's first tile scales its
                        // stored height by the same ratio as its width, and each later tile copies
                        // the first tile's height so the row stays level.
                        if (percent > 0) {
                            val calWidth = (displayWidth * percent) / 100
                            model.tileImageWidth = calWidth.toInt()

                            val scale = model.tileImageWidth.toDouble() / tile.tileImageWidth.toDouble()

                            if (tiles.size > 0) { model.tileImageHeight = tiles[0].tileImageHeight }
                            else                   { model.tileImageHeight = (scale * tile.tileImageHeight.toDouble()).toInt() }
                        }
                        // The stored width is truncated to an Int, e.g. 33.3 becomes 33.
                        model.percentWidth = tile.percentWidth.toDouble().toInt()
                        model.backgroundImage = tile.backgroundImage

                        model.beforeVideo = tile.beforeVideo
                        model.barColor = tile.barColor
                        model.toolbarFontColor = tile.barFontColor
                        model.priceActive = tile.priceActive
                        model.event = tile.event
                        model.eventData = tile.eventData
                        model.preReqId = tile.preReqId
                        model.liked = tile.liked
                        model.comments = tile.comments
                        model.likeCount = tile.likeCount
                        model.cmCount = tile.cmCount
                        model.viewCount = tile.viewCount
                        model.share = tile.share

                        // Gating from tileStatus: a price survives only for NeedPayment, so
                        // eventClick's price > 0 check sends only those tiles to the buy event and
                        // every other tile acts as free.
                        if (isActiveStatus.type == TileCheckerType.NeedPayment) {
                            model.price = tile.price
                        } else {
                            model.price = 0
                        }
                        // A tile still waiting on its prerequisite shows the reason as its
                        // description; any other status clears preReqId so eventClick lets the tap
                        // through.
                        if (isActiveStatus.type == TileCheckerType.NeedReq) {
                            model.description = isActiveStatus.msg
                        } else {
                            model.preReqId = 0
                        }

                        if (isActiveStatus.type == TileCheckerType.Clicked) {
                            model.clicked = true
                        } else {
                            model.clicked = false
                        }


                        // Children are added one level deep, since getChild is called with
                        // needChild false, and template tiles get none here even when withChilds
                        // is true.
                        if (withChilds && model.event != AppSchema.instance.template) {
                            model.childs = getChild(tile.serverId, false, logs, model)
                        }


                        // A form element tile registers its field through checkFormElement. The !!
                        // requires a current tile; when it is null the exception is caught for
                        // this pass and the row being built is not added.
                        if (model.event == AppSchema.instance.formElement) {
                            checkFormElement(model, currentTile!!)
                        }

                        tiles.add(model)
                        index++
                        if (percent > 0) {
                            // The row sum uses the integer part of each width, e.g. 33.3 counts as
                            // 33, so three such tiles sum to 99.
                            sumWidthInRow += percent.toInt().toFloat()
                        }
                        // Reaching 96 closes the row. The tiles are reversed first, and a sum
                        // under 99 is spread evenly so the row reaches 99: e.g. widths 48 and 48
                        // sum to 96, each gets 1.5 more, and on 1080 px each width becomes (48 +
                        // 1.5) * 1080 / 100 = 534. A sum of 99 or more keeps the widths as
                        // computed.
                        if (sumWidthInRow >= 96) {
                            tiles.reverse()

                            if (sumWidthInRow < 99) {
                                val fixWidth = 99f - sumWidthInRow
                                var perFixWidth = (fixWidth / tiles.size)
                                for (k in 0 until tiles.size) {
                                    var item = fullTiles.find { it.serverId == tiles[k].serverId }
                                    val calWidth = ((tiles[k].percentWidth.toDouble() + perFixWidth) * displayWidth) / 100
                                    tiles[k].tileImageWidth = calWidth.toInt()
                                    if (item != null && tiles[k].tileImageWidth != item?.tileImageWidth) {
                                        val newK = 0
                                    }

                                    // set height
                                    if (k > 0) {
                                        // After the reverse, tiles[0] is the tile that was added
                                        // last; every other tile in the row copies its height.
                                        tiles[k].tileImageHeight =   tiles[0].tileImageHeight
                                    }
                                }
                            }
                            row.items = tiles
                            // With two or more tiles, setHeightInRow then sets every tile to the
                            // integer mean height; a single-tile row keeps its own height.
                            if (row.items.size >= 2) {
                                setHeightInRow(row)
                            }
                            rows.add(row)
                            break

                        }

                    }
                }
            } catch (ex: Exception) {
                // An exception ends only the current pass; it is logged and the loop continues
                // with the next row from the current index.
                Log.d("initConverter", ex.message.toString())
            }

        }
    }
    return rows
}

/**
 * Sets every tile in the row to the integer mean of their heights, e.g. 300, 320 and 341 total 961
 * and each becomes 320. row.items must not be empty, since the mean divides by its size;
 * convertRows calls this only for rows with two or more items.
 */
fun setHeightInRow(row: RowAdapterModel) {
    var total = 0
    row.items.forEach {
        total += it.tileImageHeight
    }
    var avg = total / row.items.size
    row.items.forEach {
        it.tileImageHeight = avg
    }
}


fun setWidthInRow(row: RowAdapterModel) {
    var displayWidth = getDisplayWidth().toInt()
    var totalWidth = 0
    row.items.forEach {
        totalWidth += it.tileImageWidth
    }
}

/**
 * Builds adapter models for every stored tile whose parent is id, in the order findByParentId
 * returns them, reading Room on the calling thread. Unlike convertRows it sets no clicked state
 * and no tags, and it descends into grandchildren only when needChild is true.
 */
fun getChild(
    id: Int,
    needChild: Boolean,
    logs: List<LogTiles>,
    parent: TileAdapterModel
): ArrayList<TileAdapterModel> {
    val width = getDisplayWidth()
    val tempList = ArrayList<TileAdapterModel>()
    var list = emptyList<FullTiles>()
    list = MApp.database!!.fullTilesDao.findByParentId(id)
    val size = list.size
    if (size > 0) {
        for (i in 0 until size) {
            val item = list[i]
            val checker =
                tileStatus(item, logs)
            val tile = TileAdapterModel()
            val tileWidthPercent = try {
                item.percentWidth.toDouble()
            } catch (e: Exception) {
                0.0
            }
            // Width is percentWidth of the display and height keeps the stored aspect ratio, e.g.
            // 1080 px, 33 percent and stored 300 x 200 give width 356 and height 356 / 300 * 200 =
            // 237.
            if (tileWidthPercent > 0) {
                tile.tileImageWidth = (tileWidthPercent * width / 100).toInt()
                val scale = tile.tileImageWidth.toDouble() / item.tileImageWidth.toDouble()
                tile.tileImageHeight = (scale * item.tileImageHeight.toDouble()).toInt()
            } else {
                val scaledWidth = (tile.tileImageWidth * 100) / 1080
                val scale = tile.tileImageWidth.toDouble() / item.tileImageWidth.toDouble()
                tile.tileImageHeight = (scale * item.tileImageHeight.toDouble()).toInt()
            }
            tile.serverId = item.serverId
            tile.parentId = item.parentId
            tile.order = item.order
            tile.title = item.title
            tile.description = item.description
            tile.coverUrl = item.coverUrl
            tile.coverJson = item.coverJson
            tile.percentWidth = item.percentWidth.toDouble().toInt()
            tile.backgroundImage = item.backgroundImage
            tile.beforeVideo = item.beforeVideo
            tile.barColor = item.barColor
            tile.toolbarFontColor = item.barFontColor
            tile.price = item.price
            tile.priceActive = item.priceActive
            tile.event = item.event
            tile.preReqId = item.preReqId
            tile.liked = item.liked
            tile.comments = item.comments
            tile.likeCount = item.likeCount
            tile.share = item.share
            tile.cmCount = item.cmCount
            tile.viewCount = item.viewCount
            tile.eventData = item.eventData
            if (checker.type == TileCheckerType.NeedPayment) {
                tile.price = item.price
            } else {
                tile.price = 0
            }
            if (checker.type == TileCheckerType.NeedReq) {
                tile.description = checker.msg
            } else {
                tile.preReqId = 0
            }
            // needChild is passed down unchanged, so true walks the whole subtree; the parent ids
            // must form a tree, since a cycle would recurse without end.
            if (needChild) {
                tile.childs = getChild(item.serverId, needChild, logs, tile)
            }
            tempList.add(tile)
        }
    }
    return tempList
}

/**
 * Marks the rate address for serverId as Pending, then, after a 3 second delay on the IO
 * dispatcher, stores a Rate object parsed from a literal JSON string as the result, puts that
 * result into ApiProcess under rateApiResult and marks the address Success. Every map key is
 * rateApi followed by serverId, e.g. "rate/" and 12 give "rate/12".
 */
fun callRateApi(serverId: Int, rateApi: String) {
    AppSchema.instance.dynamicWebServices[rateApi + serverId] = TemplateServiceStatus.Pending
    val data =
        Gson().fromJson("{\"rate\":\"4.7\",\"title\":\"Rate Test Title\"}", Rate::class.java)
    val templateResult = DynamicApiResult().apply {
        apiAddress = rateApi + serverId
        result = (Gson().toJson(data))
    }
    GlobalScope.launch(Dispatchers.IO) {
        withContext(Dispatchers.IO) {
            delay(3000)
            insertTemplateResult(templateResult)
        }
        // ApiProcess receives the result only after the database insert has finished, since
        // withContext suspends until it returns.
        ApiProcess.getInstance().let { it.put(it.rateApiResult, templateResult) }
        AppSchema.instance.dynamicWebServices[rateApi + serverId] =
            TemplateServiceStatus.Success
        // Iterating over a toList copy lets matching adapter entries be removed from
        // dynamicApiAdapters during the loop; each matching entry's value must be a
        // ScaleRatingBar, or the cast throws.
        for (event in AppSchema.instance.dynamicApiAdapters.toList()) {
            if (event.name == (rateApi + serverId)) {
                (event.value as ScaleRatingBar).apply {
                    AppSchema.instance.dynamicApiAdapters.remove(event)
                    MApp.applicationContext().runOnUiThread { }
                }
            }
        }
    }
}

/**
 * Fetches a template's rows and passes them to templateDataProcess, tracking the request in
 * dynamicWebServices under templateApi + serverId: Pending first, Failure through failed() on any
 * error. callTemplatePending puts a loading row into every adapter registered under that key
 * before the request is sent. Only the POST form carries a user token, built from the stored
 * mobile number and the app key.
 */
fun callTemplateApi(
    serverId: Int,
    themeEventData: ThemeEventData,
    templateMethod: String? = ApiMethod.Get.name,
    templateApi: String,
    templateId: Int,
    parentTileTitle: String = "",
    templateNoDataCover: String = ""
) {
    AppSchema.instance.dynamicWebServices[templateApi + serverId] = TemplateServiceStatus.Pending

    callTemplatePending(templateApi, serverId)

    val parentTileModel = TileAdapterModel().apply { title = parentTileTitle }
    var templateChildesData = ArrayList<TemplateData>()

    // Shared by both callbacks and by process: it marks the key Failure and swaps each registered
    // adapter's rows for one failure row whose eventData holds this request's details as JSON.
    fun failed() {
        AppSchema.instance.dynamicWebServices[templateApi + serverId] = TemplateServiceStatus.Failure
        callTemplateFailed(templateApi, serverId, themeEventData, parentTileTitle, templateNoDataCover)
    }
    // A null body or a non-object element is reported as Failure, the same as a network error.
    fun process(rows: JsonArray?) = try {
        templateDataProcess(serverId, themeEventData, templateApi, templateId,
            Gson().fromJson(rows!!, Array<JsonObject>::class.java), parentTileTitle, templateNoDataCover)
    } catch (e: Exception) {
        Log.d("CallTemplateApi", "Error in response : {$e}")
        failed()
    }

    // A missing or empty method is treated as GET; any other method is sent as POST, whose answer holds the rows in "data".
    if (templateMethod == ApiMethod.Get.name || templateMethod.isNullOrEmpty()) {
        ApiService.apiInterface.getTemplateDataGet(templateApi).enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) = process(response.body())
            override fun onFailure(call: Call<JsonArray>, t: Throwable) = failed()
        })
    } else {
        ApiService.apiInterface.getTemplateDataPost(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.appKey), templateApi
        ).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) = process(response.body()?.getAsJsonArray("data"))
            override fun onFailure(call: Call<JsonObject>, t: Throwable) = failed()
        })
    }
}

/**
 * Hands the parsed rows to templateDataProcessJob on an IO coroutine and returns at once, with
 * dataIndex and childIndex at 0 and an empty child list. The try covers only starting the
 * coroutine; an exception thrown inside the job does not reach the Failure branch here.
 */
fun templateDataProcess(
    serverId: Int,
    themeEventData: ThemeEventData,
    templateApi: String,
    templateId: Int,
    templateChildesData: Array<JsonObject>,
    parentTileTitle: String = "",
    templateNoDataCover: String
) {
    var dataIndex = 0
    val parentTileModel = TileAdapterModel().apply { title = parentTileTitle }
    var templateChildesList = ArrayList<TemplateData>()
    try {


        var templateChild = TileAdapterModel().apply { title = parentTileTitle }
        var childIndex = 0
        GlobalScope.launch(Dispatchers.IO) {
            templateDataProcessJob(
                templateId, dataIndex, serverId,
                templateChildesData, parentTileTitle, themeEventData, childIndex, templateChildesList, templateChild, parentTileModel, templateApi, templateNoDataCover
            )

        }
    } catch (e: Exception) {
        Log.d("CallTemplateApi", "Error in response : {$e}")
        AppSchema.instance.dynamicWebServices[templateApi + serverId] =
            TemplateServiceStatus.Failure
        callTemplateFailed(templateApi, serverId, themeEventData, parentTileTitle, templateNoDataCover)
    }
}

/**
 * For each adapter registered under templateApi + serverId, clears its list and data on the UI
 * thread and loads one LOADING row whose description is AppSchema's scrollVertical value. Each
 * matching entry's value must be a MoreAdapter, or the cast throws.
 */
fun callTemplatePending(
    templateApi: String,
    serverId: Int
) {
    for (event in AppSchema.instance.dynamicApiAdapters) {
        if (event.name == (templateApi + serverId)) {
            (event.value as MoreAdapter).apply {
                MApp.applicationContext().runOnUiThread {
                    list.clear()
                    removeAllData()
                    loadData(TileAdapterModel().apply {
                        tileStatus = TileStatus.LOADING
                        description = AppSchema.instance.scrollVertical
                    })
                }

            }
        }
    }
}

/**
 * Same lookup as callTemplatePending, but the single row has FAILURE status and its eventData is a
 * Gson-serialized TemplateData holding the event data, the API address, the server id, the parent
 * title and the no-data cover.
 */
fun callTemplateFailed(
    templateApi: String,
    serverId: Int,
    themeEventData: ThemeEventData,
    parentTileTitle: String,
    templateNoDataCover: String
) {
    for (event in AppSchema.instance.dynamicApiAdapters) {
        if (event.name == (templateApi + serverId)) {
            (event.value as MoreAdapter).apply {
                MApp.applicationContext().runOnUiThread {
                    this@apply.list.clear()
                    this@apply.removeAllData()
                    var templateData = TemplateData(
                        themeEventData = themeEventData,
                        templateApi = templateApi,
                        serverId = serverId,
                        parentTileTitle = parentTileTitle,
                        templateNoDataCover = templateNoDataCover
                    )
                    loadData(TileAdapterModel().apply {
                        tileStatus = TileStatus.FAILURE
                        description = AppSchema.instance.scrollVertical
                        eventData = Gson().toJson(templateData)
                    })

                }
            }
        }
    }
}

/**
 * Parses queryParam as key=value pairs and stores each value in templateAdapterResult under its
 * key when the key is an integer; e.g. "3=abc&x=1" stores "abc" under 3 and skips x.
 * createTemplateApi reads these entries back through a PrevTemplate id.
 */
fun setQueryParamsAtTemplateResult(queryParam: String) {

    var queryParams = getParamsMapFromQueryString(queryParam)
    for (event in queryParams.entries) {

            event.key.toIntOrNull()?.let {
                AppSchema.instance.templateAdapterResult[it] = event.value
            }

    }
}

/**
 * Compute the SHA-256 digest of a string and return a 64-character lowercase hex digest.
 *
 * @receiver The input string to hash; returned digest uses MessageDigest with "SHA-256".
 *
 * @return The SHA-256 digest encoded as a 64-character lowercase hexadecimal string.
 */
fun String.SHA256(): String {
    // Kotlin's toByteArray encodes with UTF-8, so the digest is taken over the UTF-8 bytes of the
    // string.
    val bytes = this.toByteArray()
    val md = MessageDigest.getInstance("SHA-256")
    val digest = md.digest(bytes)
    return digest.joinToString("") {
        // %02x keeps the leading zero of each byte, e.g. byte 10 becomes "0a", so the 32 digest
        // bytes always give 64 characters; a negative byte is formatted as its unsigned value,
        // e.g. -1 as "ff".
        String.format("%02x", it)
    }
}

/**
 * Builds a template API URL by replacing recognized placeholder tokens with corresponding values.
 *
 * Supported tokens include: {mobile}, {appid}, {id}, %7Bid%7D, {parentid}, {currentDate},
 * {pCurrentDate}, {deviceid}, {token}, {profilepic}, {day-N} and {pDay-N} (where N is a single
 * digit day offset). Further tokens are replaced from the stored result of the previous template
 * named in the event data and from the template reference data (a debug message is logged when
 * the event data JSON cannot be handled).
 *
 * @param templateApiAddress The template URL or string containing placeholder tokens to replace.
 * @param serverId The numeric identifier used for substituting ID-related placeholders.
 * @param eventData A JSON string containing event data; may include a "PrevTemplate" field
 *   used to locate previously stored template results for additional replacements.
 * @return The template string with all recognized placeholders replaced by their values.
 */
fun createTemplateApi(templateApiAddress: String, serverId: Int, eventData: String): String {
    // The {token} value is built once up front by encrypting the stored mobile number with the app
    // key, whether or not the address contains {token}.
    val token =
        Utils.getInstance().encrypt(MApp.dataParser.appKey, MApp.applicationContext().getMobile())
    var string = templateApiAddress
    // Without a profile in AppSchema an empty Profile is used, so {profilepic} becomes an empty
    // string.
    val userProfile = if (AppSchema.getInstance().userProfile != null) {
        AppSchema.getInstance().userProfile as Profile
    } else {

        Profile()
    }
    // Each token is replaced at every place it occurs; the contains checks only skip needless
    // work. {id} and {parentid} both take serverId, and %7Bid%7D is the URL-encoded form of {id}.
    if (string.isNotEmpty() && string.contains("{mobile}")) {
        string = string.replace("{mobile}", MApp.applicationContext().getMobile())
    }
    if (string.isNotEmpty() && string.contains("{appid}")) {
        string = string.replace("{appid}", AppSchema.getInstance().appId)
    }
    if (string.isNotEmpty() && string.contains("{id}")) {
        string = string.replace("{id}", serverId.toString())
    }
    if (string.isNotEmpty() && string.contains("%7Bid%7D")) {
        string = string.replace("%7Bid%7D", serverId.toString())
    }
    if (string.isNotEmpty() && string.contains("{parentid}")) {
        string = string.replace("{parentid}", serverId.toString())
    }
    if (string.isNotEmpty() && string.contains("{currentDate}")) {
        string = string.replace("{currentDate}", currentDate())
    }
    if (string.isNotEmpty() && string.contains("{pCurrentDate}")) {
        string = string.replace("{pCurrentDate}", persianCurrentDate())
    }
    if (string.isNotEmpty() && string.contains("{deviceid}")) {
        string = string.replace("{deviceid}", Utils.getInstance().getDeviceID())
    }
    if (string.isNotEmpty() && string.contains("{token}")) {
        string = string.replace("{token}", token)
    }
    if (string.isNotEmpty() && string.contains("{profilepic}")) {
        string = string.replace(
            "{profilepic}",
            if (!userProfile.pic.isNullOrEmpty()) userProfile.pic!! else ""
        )
    }
    // Only the first {day-N} is located and only one digit is read after the dash: "{day-3}" gives
    // day 3 and every "{day-3}" is replaced with currentDateByDayWeek(3, "yyyy/MM/dd"). A second
    // token with another number stays as it is, and a non-digit in that position throws
    // NumberFormatException out of this method.
    if (string.isNotEmpty() && string.contains("{day-")) {
        val stri = string.substring(string.indexOf("{day-") + 5, string.indexOf("{day-") + 6)
        val day = stri.toInt()
        string = string.replace("{day-$day}", currentDateByDayWeek(day, "yyyy/MM/dd"))
    }
    // {pDay-N} is handled the same way, reading the digit 6 characters after the match and filling
    // pCurrentDateByDayWeek(N, "yyyy/MM/dd", "/").
    if (string.isNotEmpty() && string.contains("{pDay-")) {
        val stri = string.substring(string.indexOf("{pDay-") + 6, string.indexOf("{pDay-") + 7)
        val day = stri.toInt()
        string = string.replace("{pDay-$day}", pCurrentDateByDayWeek(day, "yyyy/MM/dd", "/"))
    }
    // A PrevTemplate id with a stored result fills {key} tokens from that result; in every path
    // replaceJsonValuesInString also resolves {ref_...} tokens. eventData that is not a JSON
    // object is caught and logged, and the string is returned with only the fixed tokens above
    // replaced.
    try {
        val eventDataJson = Gson().fromJson(eventData, JsonObject::class.java)
        if (eventDataJson.has("PrevTemplate")) {

            val prevTemplateId = eventDataJson["PrevTemplate"].asInt


            if (AppSchema.getInstance().templateAdapterResult.containsKey(prevTemplateId)) {
                val tempStorage = AppSchema.getInstance().templateAdapterResult[prevTemplateId]
                string =
                    replaceJsonValuesInString(string, Gson().fromJson(tempStorage, JsonObject::class.java))
            } else {

                string = replaceJsonValuesInString(string, null)
            }
        } else {

            string = replaceJsonValuesInString(string, null)
        }
    } catch (ex: Exception) {

        Log.d("templateApi Error", "event data json replace problem")
    }
    return string
}

/**
 * Replace values from a JSON-like object into a string using placeholder tokens and reference storage.
 *
 * - Replaces tokens of the form `{key}` with values from `jsonObj` (when provided).
 * - If `isPrev` is true, also replaces tokens `{prev_key}` with values from `jsonObj`.
 * - Replaces `ref_` placeholders of the form `{ref_database_key}` by looking up
 *   `AppSchema.getInstance().templateReferenceData[database]` and replacing with the stored value
 *   for `key` when present; if the value is empty or the key is missing, replaces the token with
 *   an empty string.
 *
 * @return The string with all recognized tokens replaced by available values.
 */
fun replaceJsonValuesInString(source: String, jsonObj: JsonObject? = null, isPrev: Boolean = false): String {
    var replacedString = source
    try {
        jsonObj?.let {
            // The Gson object is re-parsed with org.json to iterate its keys; a nested value is
            // inserted as its JSON text, e.g. {"a":{"b":1}} turns {a} into {"b":1}.
            val jsonObject = JSONObject(jsonObj.toString())
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (replacedString.contains("{$key}")) {
                    replacedString =
                        replacedString.replace("{$key}", jsonObject.get(key).toString())
                }
                if (isPrev) {
                    if (replacedString.contains("{prev_$key}")) {
                        replacedString =
                            replacedString.replace("{prev_$key}", jsonObject.get(key).toString())
                    }
                }
            }

        }


        // The text is split on "{ref_", and each piece up to its first "}" is read as
        // database_key: e.g. {ref_user_name} looks up key "name" in templateReferenceData["user"]
        // and is replaced with its value, or with an empty string when the key is absent or its
        // value is empty. A piece that cannot be read, such as an unknown database, is skipped and
        // its token left in place.
        if (replacedString.contains("ref_")) {
            val spliterData = replacedString.split("{ref_")
            spliterData.forEach { dd ->
                try {
                    if (dd.isNotEmpty()) {
                        val id = dd.split("}")[0]
                        if (id.contains("_")) {
                            val database = id.split("_")[0]
                            val key = id.split("_")[1]

                            val templateReferenceData =
                                AppSchema.getInstance().templateReferenceData[database]

                            if (JSONObject(templateReferenceData).has(key)) {
                                val value = JSONObject(templateReferenceData).get(key).toString()
                                if (value.isNotEmpty()) {
                                    replacedString = replacedString.replace("{ref_$id}", value)
                                } else {
                                    replacedString = replacedString.replace("{ref_$id}", "")
                                }
                            } else {
                                replacedString = replacedString.replace("{ref_$id}", "")
                            }
                        }
                    }
                } catch (ex: Exception) {

                }
            }

        }
    } catch (ex: Exception) {
        Log.d("replaceValueInString", ex.message.toString())

    }
    return replacedString
}

/**
 * Retrieve the previous template's server ID from the event data associated with a tile.
 *
 * @param serverId The server ID of the tile whose event data will be inspected.
 * @return The server ID of the previous template if present in the tile's event data, `0` if the key "PrevTemplate" is missing.
 */
suspend fun getPrevTemplateIdFromTile(serverId: Int): Int {
    var prevTemplateId = 0
    // The Room read and the JSON parse run on the IO dispatcher; a tile whose eventData is not a
    // JSON object makes the call throw to the caller instead of returning 0.
    withContext(Dispatchers.IO) {

        val db = MApp.database!!

        val tile = db.getFullTilesDao().get(serverId)
        val eventDataJson = Gson().fromJson(tile.eventData, JsonObject::class.java)
        if (eventDataJson.has("PrevTemplate")) {
            prevTemplateId = eventDataJson["PrevTemplate"].asInt
        }
    }
    return prevTemplateId
}

/**
 * Native lookup of a value by key.
 *
 * @param key Identifier of the value to retrieve.
 * @return The value associated with `key`.
 */
external fun lookup(key: String): String

/**
 * Returns the server base URL from native code.
 */
external fun getServerBaseURL(): String

/**
 * Native check whether RTL (right-to-left) localization is available.
 */
external fun isRTLLocalizationCheck() : Boolean

/**
 * Returns the application's secret from native code.
 */
external fun getAppSecrete(): String

/**
 * Rebuilds the roulette items from the tiles of the roulette event:
 * each main tile becomes a header item followed by its child tiles.
 */
fun createRouletteItems() {
    // Runs on the IO dispatcher and returns at once, so callers such as updateDbProcess do not
    // wait for the items to be written.
    GlobalScope.launch(Dispatchers.IO) {
        val rouletteItemDao = MApp.database!!.rouletteItemDao
        val tileDao = MApp.database!!.fullTilesDao
        val mainSheets = tileDao.getTilesByEvent(AppSchema.instance.rouletteEvent)
        val rouletteItems: MutableList<RouletteItem> = ArrayList()
        mainSheets.forEach {sheet->
            val item = RouletteItem()
            // setItem(false) marks the header entry; getRandomRouletteItems later keeps only the
            // entries whose isItem is true.
            item.setItem(false)
            item.parentId = sheet.serverId
            item.title = sheet.title
            rouletteItems.add(item)

            val rouletteChildArrayList: ArrayList<RouletteItem> = ArrayList()
            val subSheets = tileDao.findByParentId(sheet.serverId)
            subSheets.forEach { subSheet->
                val roulSub = RouletteItem()
                roulSub.setItem(true)
                roulSub.setParentId(sheet.serverId)
                // Each child's coverUrl is stored as the item's value, and parentId ties it to its
                // header.
                roulSub.setValue(subSheet.coverUrl)
                roulSub.setTitle(subSheet.title)
                rouletteItems.add(roulSub)
            }

        }

        // The table is emptied and refilled in two separate calls, so a read that falls between
        // them finds no items.
        rouletteItemDao.deleteAllRouletteItems()
        rouletteItemDao.insertRouletteItems(rouletteItems)
    }
}


/**
 * Inserts one template API result row; callRateApi calls it from an IO coroutine.
 */
suspend fun insertTemplateResult(result: DynamicApiResult?) {
    MApp.database!!.templateBuilderDao.insertResult(result)
}




/**
 * Classifies a tile for display and for taps. A prerequisite is checked before the price: NeedReq
 * with a message naming the prerequisite tile and its parent, unless the prerequisite has a click
 * log, then Free, or Clicked when the tile itself has one too. Otherwise a positive price gives
 * NeedPayment, a free tile with a click log gives Clicked, and anything else keeps TileChecker's
 * default type, so a paid tile is never reported Clicked.
 */
fun tileStatus(item: FullTiles = FullTiles(), logs: List<LogTiles>): TileChecker {
    item.serverId
    val checker = TileChecker()
    checker.apply {
        item.serverId
        if (item.preReqId > 0) {
            type = TileCheckerType.NeedReq
            perReqId = item.preReqId
            // The message is the PreReq string resource followed by the prerequisite's title and,
            // when that tile has a parent, the parent's title; each getTileById call reads Room on
            // the calling thread.
            msg = MApp.applicationContext().getString(R.string.PreReq)
            val preTile: FullTiles? = getTileById(item.preReqId)
            msg += " " + preTile?.title
            if (preTile != null && preTile.parentId > 0) {
                msg += "  در " + getTileById(preTile.parentId).title
            }
            if (preTile != null && isClicked(logs, preTile)) {
                type = TileCheckerType.Free
                if (isClicked(logs, item)) {
                    type = TileCheckerType.Clicked
                }
            }
            return checker
        }
        if (item.price > 0L) {
            if (checkPrice(item)) {
                type = TileCheckerType.NeedPayment
                return checker
            }
        } else {
            if (isClicked(logs, item)) {
                type = TileCheckerType.Clicked
            }
        }
        return checker
    }
}

/**
 * True when any log row's tileId equals the tile's serverId; the log type is not checked, so any
 * kind of log counts. It scans logs linearly and convertRows calls it once per tile.
 */
fun isClicked(logs: List<LogTiles>, item: FullTiles): Boolean {
    for (logTiles in logs) {
        if (logTiles.tileId == item.serverId) return true
    }
    return false
}

/**
 * Same test as the caller's price > 0L, so inside tileStatus it is always true when reached.
 */
fun checkPrice(item: FullTiles): Boolean {
    return item.price > 0L
}

/**
 * Reads this package's int versionCode from PackageManager; loadAppData sends it with the sync
 * request.
 */
fun getVersionCode(): Int {
    val context = MApp.applicationContext()
    val packageManager: PackageManager = context.getPackageManager()
    val packageInfo: PackageInfo = packageManager.getPackageInfo(MApp.applicationContext().getPackageName(), 0)
    return packageInfo.versionCode
}

/**
 * Reads this package's versionName as declared in the manifest.
 */
fun getVersionName(): String {
    val context = MApp.applicationContext()
    val packageManager: PackageManager = context.getPackageManager()
    val packageInfo: PackageInfo = packageManager.getPackageInfo(MApp.applicationContext().getPackageName(), 0)
    return packageInfo.versionName
}

/**
 * Opens the system installer for path from the application context. NEW_TASK is required to start
 * an activity from a non-Activity context, CLEAR_TASK clears that task first, and
 * GRANT_READ_URI_PERMISSION lets the installer read the content URI that getUriFromFile returns on
 * API 24 and up.
 */
fun installApk(path: String) {
    val install = Intent(Intent.ACTION_VIEW)
    install.setDataAndType(
            getUriFromFile(path),
            "application/vnd.android.package-archive"
    )
    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    MApp.applicationContext().startActivity(install)
}

fun installApk(path: String, context: Context) {
    val file = File(path)

    val promptInstall = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(promptInstall)
}

fun getUriFromFile(path: String): Uri {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        Uri.fromFile(File(path))
    } else {
        FileProvider.getUriForFile(
                MApp.applicationContext(),
                MApp.applicationContext().applicationContext.packageName + ".provider",
                File(path)
        )
    }
}

/**
 * ACTION_DIAL only fills the dialer with tel and leaves placing the call to the user, so no
 * CALL_PHONE permission is needed; NEW_TASK lets a non-Activity context start it.
 */
fun openDialer(context: Context, tel: String) {
    val intent = Intent(Intent.ACTION_DIAL)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.data = Uri.parse("tel:$tel")
    context.startActivity(intent)
}
/**
 * Records a click: a "click" LogTiles row for id is written on the IO dispatcher, and the tile id
 * is posted to the server as plain text. When the response carries data.Updates, each entry's
 * like, comment and view counts and its liked flag are written to the stored tile through
 * updateTile. id must parse as an Int, or toInt throws before anything is sent.
 */
fun setLogs(id: String) {
    val data = workDataOf("LOG_TITLE" to "", "LOG_TITLE" to "")
    val tiles = LogTiles()
    tiles.tileId = id.toInt()
    tiles.type = "click"
    GlobalScope.launch(Dispatchers.Main) {
        withContext(Dispatchers.IO) {
            MApp.database!!.logDao.insertAndUpdate(tiles)
        }
    }
    val tileID = RequestBody.create(MediaType.parse("text/plain"), id)
    ApiService.getApiInterface().setLog(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.getAppKey()),
            tileID
    ).enqueue(object : Callback<JsonObject?> {
        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
            if (response.isSuccessful && response.body() != null) {
                try {
                    Log.d("Tile_Likes", response.body()!!["data"].asJsonObject.getAsJsonArray("Updates").toString())
                    val fullTilesDao = MApp.database!!.fullTilesDao
                    val updates = response.body()!!["data"].asJsonObject.getAsJsonArray("Updates")
                    // An empty Updates array ends the callback; a missing data or Updates field
                    // throws and is swallowed by the outer catch.
                    if (updates.size() <= 0) return
                    // Apply the server's counters to each local tile; a bad entry is skipped
                    for (i in 0 until updates.size()) {
                        try {
                            val LikeCmvCntm = updates[i].asJsonObject["LikeCnt"].asInt
                            val CmCount = updates[i].asJsonObject["CmCount"].asInt
                            val ViewCount = updates[i].asJsonObject["ViewCount"].asInt
                            val Liked = updates[i].asJsonObject["Liked"].asBoolean
                            val TileId = updates[i].asJsonObject["TileId"].asInt
                            Log.d("TileObject", TileId.toString())
                            // Each entry is applied in its own coroutine; updateTile moves to the
                            // IO dispatcher itself, so starting it on Main does not block the UI.
                            GlobalScope.launch(Dispatchers.Main) { updateTile(updates, i, fullTilesDao, TileId, LikeCmvCntm, CmCount, ViewCount, Liked) }
                        } catch (e: Exception) {
                        }
                    }
                } catch (ignore: Exception) {
                }
            }
        }

        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
    })
}
/**
 * Marks the tile liked and adds one to likeCount locally, then sends the like to the server with
 * "true". The response body is not read, so the local count stays as set here until setLogs or a
 * sync writes new counters.
 */
fun setLike(id: String) {
    // The try covers only launching the coroutine; an exception inside it, such as a non-numeric
    // id or a missing tile, is not caught here.
    try {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val dao = MApp.database!!.fullTilesDao
                val tile = dao[id.toInt()]
                tile.liked = true
                tile.likeCount = (tile.likeCount + 1)
                dao.updateTile(tile)
            }
        }
    } catch (ignore: Exception) {
    }
    ApiService.getApiInterface().setLike(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.getAppKey()),
            RequestBody.create(MediaType.parse("text/plain"), id),
            RequestBody.create(MediaType.parse("text/plain"), "true")
    ).enqueue(object : Callback<JsonObject?> {
        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
            if (response.isSuccessful) {
                response.body()
            }
        }

        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
    })
}
/**
 * Counterpart of setLike: clears liked, lowers likeCount by one but never below 0, and sends
 * "false" through the same setLike endpoint.
 */
fun setUnLike(id: String) {
    try {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val dao = MApp.database!!.fullTilesDao
                val tile = dao[id.toInt()]
                tile.liked = false
                if (tile.likeCount > 0) tile.likeCount = (tile.likeCount - 1)
                dao.updateTile(tile)
            }
        }
    } catch (ignore: Exception) {
    }
    ApiService.getApiInterface().setLike(
            Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.getAppKey()),
            RequestBody.create(MediaType.parse("text/plain"), id),
            RequestBody.create(MediaType.parse("text/plain"), "false")
    ).enqueue(object : Callback<JsonObject?> {
        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
            if (response.isSuccessful) {
                response.body()
            }
        }

        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {}
    })
}
/**
 * True when there is an active network that is connected or connecting; a connecting network
 * counts, so true does not promise that a request will succeed.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
}

fun openUrlInChrome(context: Context,url: String) {
    try {
        try {
            val uri = Uri.parse("googlechrome://navigate?url=$url")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Chrome is not installed, fall back to any browser
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    } catch (ex: Exception) {
    }

}

// Reads the value of "name" from a string of the form "key1:value1,key2:value2"
fun getDataFromString(text: String, name: String): String {
    var data = ""
    val list: List<String> = text.split(",")
    for (datum in list) {
        val key = datum.split(":")[0]
        // A pair counts only when it splits into exactly two parts on ':', so a value that itself
        // holds a colon, like "time:10:30", is skipped. Keys are trimmed before the comparison;
        // with duplicate keys the last match wins, and no match returns an empty string.
        if (key.trim() == name && datum.split(":").size == 2) {

            data = datum.split(":")[1]
            data = data.trim()
        }
    }
    return data
}

/**
 * Formats a duration as HH:MM:SS, e.g. 3 723 000 ms is 1 h, 2 min and 3 s and gives "01:02:03".
 * Hours are not wrapped at 24, so 90 000 000 ms gives "25:00:00", and leftover milliseconds are
 * dropped.
 */
fun getTimeString(millis: Long): String {
    val buf = StringBuffer()

    val hours: Long
    val minutes: Long
    val seconds: Long

    hours = millis / (1000 * 60 * 60)
    minutes = millis % (1000 * 60 * 60) / (1000 * 60)
    seconds = millis % (1000 * 60 * 60) % (1000 * 60) / 1000

    buf.append(String.format("%02d", hours))
            .append(":")
            .append(String.format("%02d", minutes))
            .append(":")
            .append(String.format("%02d", seconds))

    return buf.toString()
}

/**
 * Sends link as plain text through ACTION_SEND wrapped in a chooser, so the user picks the target
 * app on each share.
 */
fun shareLink(context: Context, link: String) {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.type = "text/plain"
    sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
    context.startActivity(Intent.createChooser(sharingIntent, "اشتراک گذاری با :"))
}

/**
 * Collects the server ids of Tiles in list order, keeping duplicates.
 */
fun getTilesId(Tiles: List<FullTiles>): ArrayList<Int> {
    val tileDetailIds = ArrayList<Int>()
    for (i in Tiles.indices) {
        tileDetailIds.add(Tiles[i].serverId)
    }

    return tileDetailIds
}

@Throws(Exception::class)
fun setTilesDetails() {
    ApiService.getApiInterface().getData(Utils.getInstance().getuserToken(getMobile(MApp.applicationContext()), MApp.dataParser.appKey)
            , Utils.getInstance().getMethode(MApp.dataParser.appKey, "get_child_likes&TileId=" + AppSchema.getInstance().homeId))
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val status = getStatus(response.body()!!)
                            if (status.result == AppSchema.getInstance().one) {
                                val convertedObject: Array<TileDetails> = Gson().fromJson(response.body()!!["data"].getAsJsonArray(), Array<TileDetails>::class.java)
                                val listTileDetailsResponse = convertedObject.toList()
                                GlobalScope.launch(Dispatchers.Main) { setTilesDetailsOnResponse(listTileDetailsResponse) }
                            }
                        } catch (e: Exception) {
                        }

                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
            })
}


/**
 * Scans every stored TileDetails row on the calling thread; a server id with no row yields a new
 * empty TileDetails, never null.
 */
fun getTileDetails(serverId: Int): TileDetails {

    val listData = MApp.database!!.tileDetailsDao.findAll()
    var row = TileDetails()
    // the last stored entry with this server id wins
    row = listData.findLast { it.serverId == serverId } ?: TileDetails()

    return row
}

/**
 * Builds {"Answers": [...]} from the displayed questions. Types 1 and 2 add one entry per selected
 * option with its OptId and QuestionId and an empty Text, so a question with nothing selected adds
 * none. Every other type adds one entry with the typed answer as Text, OptId 0 and the question's
 * id. E.g. a type-1 question with two options selected gives two entries.
 */
fun answerQuiz(displayQuestionList: List<Question>): JsonObject {
    val jsonObject = JsonObject()
    val answersJsonArray = JsonArray()

    for (i in displayQuestionList.indices) {

        if (displayQuestionList[i].question_type == 1 || displayQuestionList[i].question_type == 2) {

            for (j in displayQuestionList[i].option!!.indices) {
                if (displayQuestionList[i].option!![j].isOptionSelected) {
                    val itemJsonObject = JsonObject()
                    itemJsonObject.addProperty("Text", "")
                    itemJsonObject.addProperty("OptId", displayQuestionList[i].option!![j].option_id)
                    itemJsonObject.addProperty("QuestionId", displayQuestionList[i].option!![j].questionId)
                    answersJsonArray.add(itemJsonObject)
                }
            }
        } else {
            val itemJsonObject = JsonObject()
            itemJsonObject.addProperty("Text", displayQuestionList[i].answer)
            itemJsonObject.addProperty("OptId", 0)
            itemJsonObject.addProperty("QuestionId", displayQuestionList[i].id)
            answersJsonArray.add(itemJsonObject)
        }


    }

    jsonObject.add("Answers", answersJsonArray)
    return jsonObject
}


/**
 * Shows a bottom dialog for setting a passcode. autoDismiss(false) keeps it open after a wrong
 * entry so the error text can be shown in the same view. The length is checked before trimming, so
 * "123 " passes and "123" is stored; on success passEnable is set true and the dialog closes.
 */
fun showPasswordDialog(context: Context) {
    val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val view = inflater.inflate(R.layout.view_set_password, null)

    val etPassword = view.findViewById<View>(R.id.et_password) as EditText
    val tvPassDesc = view.findViewById<View>(R.id.tv_pass_desc) as JTextView


    BottomDialog.Builder(context)
            .setContent_2(context.getString(R.string.login_permission_title))
            .setCustomView_2(view)
            .setPositiveText(context.getString(R.string.ok))
            .setNegativeText(context.getString(R.string.close))
            .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorBlack))
            .autoDismiss(false)
            .setCancelable_2(true)
            .onNegative { dialog ->
                dialog.dismiss()
            }
            .onPositive { dialog->
                // the password must have exactly 4 characters
                if (etPassword.text.length == 4) {
                    MSharePk.putString(context, AppSchema.getInstance().passCode, etPassword.text.toString().trim())
                    MSharePk.putBoolean(context, AppSchema.getInstance().passEnable, true)

                    tvPassDesc.setText(context.getString(R.string.password_sucsess), true)
                    tvPassDesc.setTextColor(ContextCompat.getColor(context, R.color.stpi_default_primary_color))
                    dialog.dismiss()
                } else {
                    tvPassDesc.setText(context.getString(R.string.password_error), true)
                    tvPassDesc.setTextColor(ContextCompat.getColor(context, R.color.colorRed))
                }
            }
            .show()

}

/**
 * Shows a bottom dialog with the download progress and opens the file when the download completes.
 */
@SuppressLint("InflateParams")
fun showDownloadDialog(
    context: Context,
    url: String,
    fileName: String,
    type: String,
    item: TileAdapterModel
) {
    // An empty item title falls back to the app name.
    val title = if (item.title != "") item.title else context.getString(R.string.app_name)

    val bottomSheetDialog = ViewHolder(R.layout.view_bottom_pr_dialog)
    // The dialog is built on MainActivity.currentActivity(). The passed context is used only to
    // resolve file URIs and to start activities.
    val dialog = DialogPlus
        .newDialog(MainActivity.currentActivity())
        .setContentBackgroundResource(R.drawable.circle_top_card_view)
        .setOverlayBackgroundResource(R.color.color_transparent)
        .setContentHolder(bottomSheetDialog)
        .setGravity(Gravity.BOTTOM)
        .setCancelable(false)
        .create()
    dialog.show()
    val view: View = bottomSheetDialog.inflatedView

    val pbDownloaded = view.findViewById<ProgressBar>(R.id.pb_download_progress)
    val tvPercentDownload = view.findViewById<TextView>(R.id.tv_download_percent)
    val tvTitle = view.findViewById<TextView>(R.id.tv_download_title)
    val downloadSize = view.findViewById<TextView>(R.id.tv_download_volume)

    val imvClose = view.findViewById<ImageView>(R.id.imv_close_download)

    tvTitle.text = title
    // Closing the dialog cancels every PRDownloader task, not only this download.
    imvClose.setOnClickListener {
        dialog.dismiss()
        PRDownloader.cancelAll()
    }

// location to download file
    val path = if (!item.priceActive)
        AppSchema.instance.downloadDocFolderPath.toString() else MApp.applicationContext().obbDir.toString()
    // Free items go to the shared document folder, items with priceActive to the app's OBB
    // directory; filePath is where the pause and open steps look for the downloaded file.
    val filePath =
        if (!item.priceActive) AppSchema.instance.getDownloadDocFolderPath(fileName)
            .toString() else "${MApp.applicationContext().obbDir}/$fileName"


    // Four branches by type: pdf, image, epub and any other. The image and epub branches always
    // write to AppSchema's image and document folders and ignore priceActive.
    if (type == AppSchema.instance.pdfFile) {
        certificate()
        PRDownloader.download(url, path, fileName)
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                    try {
                        pbDownloaded.isIndeterminate = false
                    } catch (e: Exception) {
                    }
                }
            }).setOnPauseListener(object : OnPauseListener {
                // Pausing deletes the partial file at filePath; a failed delete is only printed.
                override fun onPause() {
                    try {
                        val file = File(filePath)
                        file.delete()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }).setOnCancelListener(OnCancelListener {
            }).setOnProgressListener(
                object : OnProgressListener {
                    override fun onProgress(p: Progress?) {
                        try {
                            if (p == null)
                                throw NullPointerException()
                            // A totalBytes of 0 makes this division throw ArithmeticException,
                            // which the catch absorbs, leaving the bar and texts unchanged for
                            // that update.
                            val progressPercent = p.currentBytes * 100 / p.totalBytes
                            // sizes below one megabyte are shown in kilobytes
                            val size = if ((p.totalBytes / 1000000) == 0L) "KB" else "MB"
                            // Sizes use decimal units: e.g. 2 500 000 of 5 000 000 bytes shows "2
                            // MB / 5 MB" at 50 percent, while a 700 000 byte file shows "350 KB /
                            // 700 KB" halfway.
                            val total = if (size == "KB") p.totalBytes / 1000 else p.totalBytes / 1000000
                            val progress = if (size == "KB") p.currentBytes / 1000 else p.currentBytes / 1000000
                            downloadSize.text = "$progress $size / $total $size"
                            pbDownloaded.progress = progressPercent.toInt()
                            tvPercentDownload.text = " % $progressPercent"
                        }catch (e:Exception){}



                    }
                }).start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    dialog.dismiss()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        EventBus.getDefault().post(
                            Event(
                                AppSchema.instance.pdfExtension,
                                item,
                                fileName
                            )
                        )
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val apkFile = File(filePath)
                        val apkUri: Uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".provider", apkFile
                        )
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = apkUri
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.fromFile(File(filePath)), "application/$type")
                        val chooser = Intent.createChooser(intent, "Open File")
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(chooser)
                    }
                }

                override fun onError(error: com.downloader.Error?) {

                }
            })
    } else if (type == AppSchema.instance.imageFile) {
        certificate()
        PRDownloader.download(
            url,
            AppSchema.instance.downloadImageFolderPath.toString(),
            fileName
        )
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                    try {
                        pbDownloaded.isIndeterminate = false
                    } catch (e: Exception) {
                    }
                }
            }).setOnPauseListener(object : OnPauseListener {
                override fun onPause() {

                }
            }).setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                }
            }).setOnProgressListener(
                object : OnProgressListener {
                    override fun onProgress(p: Progress?) {
                        try {
                            if (p == null)
                                throw NullPointerException()
                            val progressPercent = p.currentBytes * 100 / p.totalBytes
                            // This branch always shows whole megabytes, so a file under 1 MB reads
                            // "0 mb / 0 mb" while the percentage still advances.
                            val total = p.totalBytes / 1000000
                            val progress = p.currentBytes / 1000000
                            downloadSize.text = "$progress mb / $total mb"
                            pbDownloaded.progress = progressPercent.toInt()
                            tvPercentDownload.text = " % $progressPercent"
                        }catch (e:Exception){}

                    }
                }).start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    dialog.dismiss()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val apkFile =
                            File(
                                AppSchema.instance.getDownloadImageFolderPath(
                                    fileName
                                )
                                    .toString()
                            )
                        val apkUri: Uri =
                            FileProvider.getUriForFile(
                                context,
                                context.packageName + ".provider",
                                apkFile
                            )
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = apkUri
                        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(
                            Uri.fromFile(
                                File(
                                    AppSchema.instance.getDownloadImageFolderPath(
                                        fileName
                                    )
                                        .toString()
                                )
                            ), "application/image"
                        )
                        val chooser = Intent.createChooser(intent, "Open File")
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(chooser)
                    }
                }

                override fun onError(error: com.downloader.Error?) {

                }
            })
    } else if (type == AppSchema.instance.epubExtension) {
        certificate()
        PRDownloader.download(
            url,
            AppSchema.instance.downloadDocFolderPath.toString(),
            fileName
        )
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                    try {
                        pbDownloaded.isIndeterminate = false
                    } catch (e: Exception) {
                    }
                }
            }).setOnPauseListener(object : OnPauseListener {
                override fun onPause() {

                }
            }).setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                }
            }).setOnProgressListener(
                object : OnProgressListener {
                    override fun onProgress(p: Progress?) {

                        try {
                            if (p == null)
                                throw NullPointerException()
                            val progressPercent = p.currentBytes * 100 / p.totalBytes
                            val total = p.totalBytes / 1000000
                            val progress = p.currentBytes / 1000000
                            downloadSize.text = "$progress mb / $total mb"
                            pbDownloaded.progress = progressPercent.toInt()
                            tvPercentDownload.text = " % $progressPercent"
                        }catch (e:Exception){}

                    }

                }).start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    dialog.dismiss()
                    val apkFile =
                        File(
                            AppSchema.instance.getDownloadDocFolderPath(
                                fileName
                            ).toString()
                        )
                    FileProvider.getUriForFile(
                        context, context.packageName + ".provider", apkFile
                    )
                    // The reader gets the file path through AppSchema.epubFile rather than through
                    // the intent, so this must be set before the activity starts.
                    AppSchema.instance.epubFile = apkFile.path
                    val i = Intent(
                        context,
                        EpubReaderActivity::class.java
                    )
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(i)
                }

                override fun onError(error: com.downloader.Error?) {

                }
            })
    } else {
        // Any other type downloads like the pdf branch, to the folder chosen by priceActive, and
        // on completion opens the file with ACTION_VIEW; below API 24 the type string itself is
        // the MIME type, which eventClick fills with the file's contentType.
        certificate()
        PRDownloader.download(url, path, fileName)
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                    try {
                        pbDownloaded.isIndeterminate = false
                    } catch (e: Exception) {
                    }
                }
            }).setOnPauseListener(object : OnPauseListener {
                override fun onPause() {
                    try {
                        val file = File(filePath)
                        file.delete()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }).setOnCancelListener(object : OnCancelListener {
                override fun onCancel() {
                }
            }).setOnProgressListener(
                object : OnProgressListener {
                    override fun onProgress(p: Progress?) {
                        try {
                            if (p == null)
                                throw NullPointerException()
                            val progressPercent = p.currentBytes * 100 / p.totalBytes
                            val total = p.totalBytes / 1000000
                            val progress = p.currentBytes / 1000000
                            downloadSize.text = "$progress mb / $total mb"
                            pbDownloaded.progress = progressPercent.toInt()
                            tvPercentDownload.text = " % $progressPercent"
                        }catch (e:Exception){}

                    }
                }).start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    dialog.dismiss()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val apkFile = File(filePath)
                        val apkUri: Uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".provider", apkFile
                        )
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = apkUri
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(Uri.fromFile(File(filePath)), type)
                            val chooser = Intent.createChooser(intent, "Open File")
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(chooser)
                        } catch (e: Exception) {
                        }

                    }
                }

                override fun onError(error: com.downloader.Error?) {

                }
            })
    }
}


/**
 * Displays a message dialog to the user; the title and the negative button are hidden when their text is empty.
 */
fun showMessage(
    context: Context,
    title: String?,
    content: String,
    positiveTxt: String,
    negativeTxt: String?,
    positiveCallBack: (() -> Unit)? = null,
    negativeCallBack: (() -> Unit)? = null,
    gravity: Int = Gravity.BOTTOM
) {
    val bottomSheetDialog = ViewHolder(R.layout.view_bottom_message_dialog)
    val dialog = DialogPlus
        .newDialog(context)
        .setContentHolder(bottomSheetDialog)
        .setContentBackgroundResource(R.drawable.circle_top_card_view)
        .setOverlayBackgroundResource(R.color.color_transparent)
        .setGravity(gravity)

    // setCancelable(false) stops back presses and outside taps from closing the dialog, so it can
    // be closed only through a visible button; with both button texts empty, no button is shown.
    val dialogMessage = dialog.setCancelable(false).create()
    dialogMessage.show()
    val view: View = bottomSheetDialog.inflatedView
    val tvDialogTitle = view.findViewById<TextView>(R.id.tv_dialog_title)
    val tvDialogMessage = view.findViewById<TextView>(R.id.tv_dialog_message)
    val negativeButton = view.findViewById<TextView>(R.id.btn_dialog_negative)
    val positiveButton = view.findViewById<TextView>(R.id.btn_dialog_positive)
    val dividerView = view.findViewById<LinearLayout>(R.id.divider_view)




    if (!title.isNullOrEmpty()) {
        tvDialogTitle.text = title
    } else {
        tvDialogTitle.visibility = View.GONE
        dividerView.visibility = View.GONE
    }

    if (!negativeTxt.isNullOrEmpty()) {
        negativeButton.text = negativeTxt
        // Each button runs its callback first and then dismisses the dialog.
        negativeButton.setOnClickListener {
            negativeCallBack?.invoke()
            dialogMessage.dismiss()
        }
    } else
        negativeButton.visibility = View.GONE

    if (positiveTxt.isNotEmpty()) {
        positiveButton.text = positiveTxt
        positiveButton.setOnClickListener {
            positiveCallBack?.invoke()
            dialogMessage.dismiss()
        }
    } else
        positiveButton.visibility = View.GONE









    tvDialogMessage.text = content


}

/**
 * Shows a non-cancelable bottom dialog and keeps it in AppSchema.waitingDialog, which
 * stopAccessSwitchProcess and updateDbProcess dismiss later; loadAppData also checks that field
 * before reporting a network problem.
 */
fun showWaitingDialog(context: Context, waitingTitle: String?, content: String
                      , positiveBtnText: String?, negativeBtnText: String?,
                      positiveClick: (() -> Unit)? = null, negativeClick: (() -> Unit)? = null,
                      gravity: Int = Gravity.BOTTOM) {

    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.view_waiting_dialog))
        .setContentBackgroundResource(R.drawable.circle_top_card_view)
        .setOverlayBackgroundResource(R.color.color_transparent)
        .setGravity(gravity)
        .setCancelable(false)
        .create()

    dialog.show()
    // A new call replaces the stored dialog without dismissing the one stored before it.
    AppSchema.instance.waitingDialog = dialog
    val waitingContainer = dialog.holderView.findViewById<LinearLayout>(R.id.ll_waiting_btn_container)
    val title = dialog.holderView.findViewById<TextView>(R.id.tv_dialog_title)
    val message = dialog.holderView.findViewById<TextView>(R.id.tv_dialog_message)
    val negativeBtn = dialog.holderView.findViewById<TextView>(R.id.btn_dialog_negative)
    val positiveBtn = dialog.holderView.findViewById<TextView>(R.id.btn_dialog_positive)
    val divider = dialog.holderView.findViewById<LinearLayout>(R.id.divider_view)

    waitingContainer.visibility = View.GONE
    negativeBtn.setOnClickListener {
        negativeClick?.let { it() }
        dialog.dismiss()
    }

    positiveBtn.setOnClickListener {
        positiveClick?.let { it() }
        dialog.dismiss()
    }

    if (!waitingTitle.isNullOrEmpty()) {
        title.text = waitingTitle
    } else {
        title.visibility = View.GONE
        divider.visibility = View.GONE

    }




    if (!positiveBtnText.isNullOrEmpty()) {

        positiveBtn.text = positiveBtnText
    } else {
        positiveBtn.visibility = View.GONE

    }


    if (!negativeBtnText.isNullOrEmpty()) {
        negativeBtn.text = negativeBtnText
    } else {
        negativeBtn.visibility = View.GONE

    }


    message.text = content
}

/**
 * Center dialog that explains a permission with title, description, extra text and icon; it cannot
 * be cancelled, and only the allow button closes it, after running positiveClick.
 */
fun showPermissionMessage(context: Context, permissionTitle: String?, desc: String,
                          additionalDesc: String, permissionIcon: Int,
                          positiveTxt: String,positiveClick: (() -> Unit)? = null, gravity: Int = Gravity.CENTER) {

    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.dialog_permission))
        .setContentBackgroundResource(R.drawable.circle_radius_card_view)
        .setOverlayBackgroundResource(R.color.color_transparent)
        .setGravity(gravity)
        .setCancelable(false)
        .create()

    dialog.show()

    val title = dialog.holderView.findViewById<TextView>(R.id.tv_title_permission)
    val description = dialog.holderView.findViewById<TextView>(R.id.tv_desc_permission)
    val additionalDescView = dialog.holderView.findViewById<TextView>(R.id.tv_additional_desc)
    val icon = dialog.holderView.findViewById<ImageView>(R.id.imv_permission_icon)
    val btn_allowPermission = dialog.holderView.findViewById<Button>(R.id.btn_allow_permission)

    title.text = permissionTitle
    description.text = desc
    additionalDescView.text = additionalDesc
    icon.setImageResource(permissionIcon)

    btn_allowPermission.setOnClickListener { }
    btn_allowPermission.text = positiveTxt
    btn_allowPermission.setOnClickListener {
        positiveClick?.let { it() }
        dialog.dismiss()
    }

}

/**
 * Snack-style dialog whose drawable is chosen by messageType: SUCCESS, WARNING or DANGER. It is
 * cancelable, so a tap outside closes it without running either callback.
 */
fun showSnackMessage(context: Context, content: String, positiveText: String?, negativeText: String?,
                     messageType: MessageType = MessageType.SUCCESS,
                     positiveBtnClick: (() -> Unit)? = null, negativeBtnClick: (() -> Unit)? = null, gravity: Int = Gravity.BOTTOM) {

    val backgroundColor: Int = when(messageType){
        MessageType.SUCCESS -> R.drawable.circle_top_card_view_success
        MessageType.WARNING -> R.drawable.circle_top_card_view_warning
        MessageType.DANGER -> R.drawable.circle_top_card_view_danger
    }

    val dialog = DialogPlus.newDialog(context)
        .setContentHolder(ViewHolder(R.layout.view_bottom_snack_message))
        .setContentBackgroundResource(backgroundColor)
        .setOverlayBackgroundResource(R.color.transparent)
        .setGravity(gravity)
        .setCancelable(true)
        .create()

    dialog.show()

    val snackMessage = dialog.holderView.findViewById<TextView>(R.id.tv_snack_message)
    val positiveBtn = dialog.holderView.findViewById<TextView>(R.id.btn_snack_message_positive)
    val negativBtn = dialog.holderView.findViewById<TextView>(R.id.btn_snack_message_negative)
    val container = dialog.holderView.findViewById<RelativeLayout>(R.id.rl_snack_container)

    // The same drawable is set on the container too, loaded through the application context.
    val background = ContextCompat.getDrawable(MApp.applicationContext(), backgroundColor)

    container.background = background

    // The views are crossed over: btn_snack_message_positive shows negativeText and runs
    // negativeBtnClick, and btn_snack_message_negative shows positiveText and runs
    // positiveBtnClick; a null or empty text hides its view.
    if(negativeText.isNullOrEmpty()){
        positiveBtn.visibility = View.GONE

    }else{
        positiveBtn.text = negativeText
        positiveBtn.setOnClickListener {
            negativeBtnClick?.let { it() }
            dialog.dismiss()
        }
    }

    if(positiveText.isNullOrEmpty()){
        negativBtn.visibility = View.GONE

    }else{
        negativBtn.text = positiveText
        negativBtn.setOnClickListener {
            positiveBtnClick?.let { it() }
            dialog.dismiss()
        }
    }



    snackMessage.text = content

}

/**
 * Parses item.eventData as an array of FileEventData and takes the first entry's file name; an
 * empty array throws here, before any permission prompt. When the permission flow calls onFinish,
 * an existing local file is opened and a missing one is downloaded from ApiService.file plus the
 * name through showDownloadDialog.
 */
fun checkFileDownloadPermission(context: Context, item: TileAdapterModel, type: String) {

    val fileData = Gson().fromJson(
        item.eventData,
        Array<FileEventData>::class.java
    )
        .toList()

    val fileName = fileData[0].fileName

    val permissions = ArrayList<PermissionItem>()
    permissions.add(
        PermissionItem(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.downloaded_msg),
            R.drawable.permission_ic_storage
        )
    )

    MPermission.create(context).title(context.getString(R.string.login_permission_title))
        .permissions(permissions)
        .msg(context.getString(R.string.select_file_permission_msg))
        .animStyle(R.style.PermissionAnimFade)
        .checkMutiPermission(object : PermissionCallback {
            override fun onGuarantee(permission: String, position: Int) {
            }

            override fun onFinish() {
                // pdf: the file is looked up in the document folder, or in the OBB directory when
                // priceActive, and on API 21 and up handed to the EventBus pdf handler, here
                // without a file name.
                if (type == AppSchema.instance.pdfFile) {
                    val filePath = if (!item.priceActive) {
                        AppSchema.instance.getDownloadDocFolderPath(fileName).toString()

                    } else {
                        "${MApp.applicationContext().obbDir.toString()}/$fileName"
                    }
                    if (File(filePath).exists()) {
                        Intent(Intent.ACTION_VIEW).also {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                EventBus.getDefault().post(
                                    Event(
                                        AppSchema.instance.pdfExtension,
                                        item
                                    )
                                )
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                 val fileObject = File(
                                    AppSchema.instance.getDownloadDocFolderPath(
                                        fileName
                                    ).toString()
                                )
                                val fileURI = FileProvider.getUriForFile(
                                    context,
                                    context.packageName + ".provider", fileObject
                                )

                                try {
                                    val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
                                    pdfOpenIntent.setData(fileURI)
                                    pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(pdfOpenIntent)

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.setDataAndType(
                                    Uri.fromFile(
                                        File(
                                            AppSchema.instance.getDownloadDocFolderPath(
                                                fileName
                                            ).toString()
                                        )
                                    ), "application/pdf"
                                )
                                val intent2 = Intent.createChooser(intent, "Open File")

                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(intent2)

                            }


                        }
                    } else {
                        showDownloadDialog(
                            context,
                            "${ApiService.file}${fileName}", fileName, type, item
                        )
                    }
                } else if (type == AppSchema.instance.imageFile) {
                    // image: the file is looked up only in the image folder and opened through a
                    // content URI on API 24 and up, or through a chooser below that.
                    if (AppSchema.instance.getDownloadImageFolderPath(fileName).exists()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                val fileObject = File(
                                    AppSchema.instance.getDownloadImageFolderPath(fileName).toString())
                                val fileURI = FileProvider.getUriForFile(
                                    context,
                                    context.packageName + ".provider", fileObject
                                )


                                val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
                                pdfOpenIntent.setData(fileURI)
                                pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                context.startActivity(pdfOpenIntent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.setDataAndType(
                                Uri.fromFile(
                                    File(
                                        AppSchema.instance.getDownloadImageFolderPath(
                                            fileName
                                        ).toString()
                                    )
                                ), "application/image"
                            )
                            val intent2 = Intent.createChooser(intent, "Open File")

                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent2)

                        }
                    } else {
                        showDownloadDialog(
                            context,
                            "${ApiService.file}${fileName}", fileName, type, item
                        )
                    }
                } else if (type == AppSchema.instance.epubExtension) {
                    // epub: the path is put in AppSchema.epubFile and EpubReaderActivity is
                    // started from the application context, which is why NEW_TASK is set.
                    if (AppSchema.instance.getDownloadDocFolderPath(fileName).exists()) {
                        val fileObject = File(AppSchema.instance.getDownloadDocFolderPath(fileName).toString())
                        FileProvider.getUriForFile(context,
                            context.packageName + ".provider", fileObject
                        )
                        AppSchema.instance.epubFile = fileObject.path


                        val intent = Intent(MApp.applicationContext(), EpubReaderActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        MApp.applicationContext().startActivity(intent)

                    } else {
                        showDownloadDialog(
                            context,
                            "${ApiService.file}${fileName}", fileName, type, item
                        )
                    }
                } else {

                    // Any other type uses the same location rule as pdf and is opened with its own
                    // type string as the MIME type.
                    val filePath = if (!item.priceActive) {
                        AppSchema.instance.getDownloadDocFolderPath(fileName).toString()

                    } else {
                        "${MApp.applicationContext().obbDir.toString()}/$fileName"
                    }


                    if (File(filePath).exists()) {
                        Intent(Intent.ACTION_VIEW).also {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                val fileObject = File(filePath)
                                val fileURI = FileProvider.getUriForFile(context,
                                    context.packageName + ".provider", fileObject
                                )

                                try {

                                    val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
                                    pdfOpenIntent.setData(fileURI)
                                    pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    pdfOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(pdfOpenIntent)

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // A file that fails to open is deleted, so the next tap
                                    // downloads it again.
                                    File(filePath).delete()
                                }
                            } else {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.setDataAndType(Uri.fromFile(File(filePath)), type)
                                    val intent2 = Intent.createChooser(intent, "Open File")

                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent2)
                                } catch (e: Exception) {
                                    File(filePath).delete()
                                }
                            }

                        }
                    } else {
                        showDownloadDialog(
                            context,
                            "${ApiService.file}${fileName}", fileName, type, item
                        )
                    }

                }
            }

            override fun onDeny(permission: String, position: Int) {

            }

            override fun onClose() {
            }
        })
}

/**
 * Like checkFileDownloadPermission, but only the pdf type is handled and item.eventData is a full
 * URL, which is passed to showDownloadDialog as the address. Other types do nothing after the
 * permission flow.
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
                    // The name starts 8 characters after the start of "getfile", skipping the
                    // separator after it, e.g. ".../getfile/a.pdf" gives "a.pdf".
                    val fileName = item.eventData.substring(item.eventData.indexOf("getfile") + 8)
                    if (AppSchema.instance.getDownloadDocFolderPath(fileName).exists()) {
                        val target = Intent(Intent.ACTION_VIEW)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            EventBus.getDefault().post(
                                Event(
                                    AppSchema.instance.pdfExtension,
                                    item,
                                    fileName
                                )
                            )
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val file = File(AppSchema.instance.getDownloadDocFolderPath(fileName).toString())
                            val apkURI = FileProvider.getUriForFile(
                                context,
                                context.packageName + ".provider",
                                file
                            )
                            try {
                                target.data = apkURI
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


/**
 * Only posts showWifiSetting on the EventBus; the subscriber of that event does the rest.
 */
fun openWifiSetting() {
    EventBus.getDefault().post(Event(AppSchema.instance.showWifiSetting))
}

/**
 * Only posts showMobileSetting on the EventBus, like openWifiSetting.
 */
fun openMobileDataSetting() {
    EventBus.getDefault().post(Event(AppSchema.instance.showMobileSetting))
}


/**
 * Suspend wrappers over templateBuilderDao; they do not switch dispatchers themselves, so the
 * caller decides where the queries run.
 */
suspend fun getTemplateById(templateId: Int): Template {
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
 * Measures the display width in pixels once and caches it in AppSchema.displayWidth, where 0.0
 * means not measured yet; later calls return the cached value even if the display changes, e.g.
 * after rotation.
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

/**
 * Same caching for the height through AppSchema.displayHeight.
 */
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

/**
 * Does nothing when no waiting dialog is stored. Otherwise it dismisses the dialog, clears the
 * field, asks for the access list to reload and schedules itself again in 500 ms; the field is
 * null by then, so that second run returns without doing anything.
 */
fun stopAccessSwitchProcess() {
    if (AppSchema.instance.waitingDialog != null) {
        (AppSchema.instance.waitingDialog as DialogPlus).dismiss()
        AppSchema.instance.waitingDialog = null
        EventBus.getDefault().post(LoadAppEvent("INIT_PROFILE_ACCESS_LIST"))
        Handler(Looper.getMainLooper())
            .postDelayed(stopAccessSwitchProcessRunnable, 500)
    }
}

/**
 * Starts a base-data sync unless one is already running: loadingHomeData is the guard, set here
 * and cleared by later steps of the chain when they finish or fail. Without a network it posts the
 * problem (only when no access switch is shown), ends any access switch, clears the guard and
 * refreshing, and returns.
 */
fun loadAppData(preDbVersion: String? = null, accId: Int = 0) {
    if (AppSchema.instance.loadingHomeData) {
        return
    }
    var accessId = accId
    AppSchema.instance.loadingHomeData = true
    Log.d("HomeLogs", "شروع  لود اپ ")
    if (!isNetworkAvailable(MApp.applicationContext())) {
        // The network problem is reported only when no access switch is in progress
        if (AppSchema.instance.waitingDialog == null) {
            EventBus.getDefault().post(LoadAppEvent(AppSchema.instance.loadAppNetProblem, ""))
        }
        stopAccessSwitchProcess()
        AppSchema.instance.loadingHomeData = false
        disableRefreshing()
        return
    }
    // api/sync with the stored base-data version; LoadAppDataCallback saves the answer and calls getZip.
    val ctx = MApp.applicationContext()
    // Each form part is sent as text/plain: the base-data version (preDbVersion or the stored one,
    // "0" when none is stored), the app version code, "SDK release", "manufacturer model", the
    // device id and the access id.
    fun part(v: String) = RequestBody.create(MediaType.parse("text/plain"), v)
    ApiService.apiInterface.getSyncData(Utils.getInstance().getuserToken(getMobile(ctx), MApp.dataParser.appKey),
        part(preDbVersion ?: MSharePk.getString(ctx, AppSchema.instance.serverDbVersion, "0")), part(getVersionCode().toString()),
        part(Build.VERSION.SDK_INT.toString() + " " + Build.VERSION.RELEASE), part(Build.MANUFACTURER + " " + Build.MODEL),
        part(Utils.getInstance().deviceID), part(accessId.toString()))
        .enqueue(LoadAppDataCallback(accessId, ""))
}

/**
 * Locates or downloads the base-data zip in the OBB directory and passes it to downloadCompleted.
 * rootName is fileName without ".zip". The CpData extraction folder is always deleted and
 * recreated first, and force deletes the stored zip so it is downloaded again.
 */
fun getZip(fileName: String = "", folder: String, force: Boolean = false, accessId: Int = 0) {
    Log.d("HomeLogs", "شروع  متد دریافت زیپ ")

    var rootName = fileName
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

    // Both paths sit in the app's OBB directory: the zip as rootName.zip and the extraction folder
    // as CpData/.
    val basePath: String = MApp.applicationContext().obbDir.toString() + "/" + rootName + ".zip"
    val extractPath: String = MApp.applicationContext().obbDir.toString() + "/" + "CpData/"
    val extractDirectory = File(extractPath)
    extractDirectory.deleteRecursively()
    if (force) {
        File(basePath).deleteRecursively()
    }
    if (!extractDirectory.exists())
        extractDirectory.mkdir()

    try {
        certificate()
        Log.d("Status","Filename : "+fileName + " Is Force ? "+force + " IsFile : "+File(basePath).isFile +" length : "+File(basePath).length().toInt()+" basePath : "+basePath)
        // A stored zip longer than one byte is reused without any download.
        if (File(basePath).isFile && File(basePath).length().toInt() > 1) {
            Log.d("HomeLogs", "فایل از قبل وجود داشته است  ")
            downloadCompleted(fileName, folder, accessId)

        } else {
            Log.d("HomeLogs", "فایل از قبل وجود نداشته است ")

            // The server file is named rootName_Splited.zip under ApiService.baseUrl and is saved
            // locally as rootName.zip, the name the length check above looks for.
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

                        // downloadCompleted runs 2 seconds later on the main thread.
                        Handler(Looper.getMainLooper()).postDelayed({
                            downloadCompleted(fileName, folder, accessId)
                        }, 2000)
                    }

                    // On error the header shows an error title for 2 seconds, then the default
                    // title returns and loadAppData runs again with the same access id; the guard
                    // is cleared right away so that call is not rejected.
                    override fun onError(error: com.downloader.Error?) {
                        setHeaderTitle("خطا در دریافت اطلاعات")
                        Handler(Looper.getMainLooper()).postDelayed({
                            setHeaderTitle(AppSchema.instance.headerTitle)
                            loadAppData(accId = accessId)
                        }, 2000)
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

// Top-level helpers for the app: loading Lottie animations from a JSON file,
// gathering the app details, parsing query strings, building avatar and profile
// values, sending log work, and setting the header title.
fun loadJsonLottieToView(filePath:String,
                         lottieView: LottieAnimationView,
                         shimmer: ShimmerFrameLayout?
){
    val jsonLottieFile = File(filePath)
    if (jsonLottieFile.exists()) {
        // Image assets the animation refers to are read from the images/ folder of the app assets.
        lottieView.setImageAssetsFolder("images/")

        val inputStream = BufferedInputStream(FileInputStream(jsonLottieFile), 1024)
        // Parsing runs asynchronously; on success the shimmer is hidden and the composition
        // applied, on failure the error is only printed. A null cache key keeps the parsed
        // composition out of Lottie's cache, and a missing file leaves the view and shimmer
        // untouched.
        LottieCompositionFactory.fromJsonInputStream(inputStream, null)
            .addListener {composition ->
                Log.d("JsonAnim load :", "Success")
                shimmer?.visibility = View.GONE
                lottieView.setComposition(composition)
            }
            .addFailureListener { it.printStackTrace() }
    }
}

/**
 * Returns the stored profile or a new empty Profile, so getAppDetails can read score without a
 * null check.
 */
suspend fun loadProfile(dao: ProfileDao): Profile = dao.getProfile() ?: Profile()
/**
 * Settings is nullable: no stored settings yields null.
 */
suspend fun loadSettings(dao: AppDetailsDao): Settings? = dao.getSettings()
suspend fun loadNotifications(dao: AppDetailsDao): List<Notification> = dao.getNotifications()
/**
 * Copies the stored drawers into a MutableList.
 */
suspend fun loadDrawers(dao: AppDetailsDao): MutableList<Drawer> = dao.getDrawers().toMutableList()

/** Applies a tile's social counters from the server to its stored row. */
suspend fun updateTile(updates: JsonArray, index: Int, dao: FullTilesDao, tileId: Int, likeCount: Int, cmCount: Int, viewCount: Int, liked: Boolean) =
    withContext(Dispatchers.IO) { dao.updateTileSocialInfo(liked, likeCount, cmCount, viewCount, tileId) }

/** Stores the children's social counters that the gallery pages show. */
suspend fun setTilesDetailsOnResponse(details: List<TileDetails>) =
    withContext(Dispatchers.IO) { MApp.database!!.tileDetailsDao.insertAll(details) }

// The details are filled in asynchronously, so the returned value may still be null.
fun getAppDetails(): AppDetails? {
    var app:AppDetails? = null
    GlobalScope.launch(Dispatchers.Main) {
        val appDao = MApp.database!!.appDao
        val profileDao = MApp.database!!.profileDao


        // The four reads run in parallel on the IO dispatcher, and the model is assembled on the
        // main dispatcher once all of them have returned.
        val profileDetails = async (Dispatchers.IO){ loadProfile(profileDao) }
        val setting = async (Dispatchers.IO){ loadSettings(appDao) }
        val notifications = async (Dispatchers.IO){ loadNotifications(appDao) }
        val drawer = async (Dispatchers.IO){ loadDrawers(appDao) }

        val awaitAppDetails = setting.await()
        val notify = notifications.await()
        val profile = profileDetails.await()
        val drawers = drawer.await()
        // score is read from the loaded profile, an empty Profile when none is stored.
        app = AppDetails(notify, drawers, awaitAppDetails, profile, profile.score)
    }
    return app

}

/**
 * Splits url on param followed by "=" and parses as an Int the part of the first piece before any
 * "&"; e.g. "5&id=7" with "id" returns 5. Text that is not a number throws NumberFormatException.
 */
fun getQueryStringParams(url: String, param: String): Any {
    val parts = url.split("$param=")
    if (parts.isNotEmpty()) {
        val pieces = parts[0].split("&")
        if (pieces.isNotEmpty()) {
            return Integer.parseInt(pieces[0])
        } else {
            return Integer.parseInt(parts[0])
        }
    } else return 0
}

/**
 * Splits on "&" and then on "=", keeping only pairs with exactly one "=": e.g. "a=1&b&c=2=3" gives
 * {a=1}. Values are not URL-decoded, and a later duplicate key overwrites an earlier one.
 */
fun getParamsMapFromQueryString(query: String): MutableMap<String, String> {
    val params: MutableMap<String, String> = HashMap()

    val pairs = query.split("&")
    if (pairs.isNotEmpty()) {
        for (pair in pairs) {
            val keyValue = pair.split("=")
            if (keyValue.isNotEmpty() && keyValue.size == 2) {
                params[keyValue[0]] = keyValue[1]
            }
        }
    }
    else {
        val keyValue = query.split("=")
        if (keyValue.isNotEmpty() && keyValue.size == 2) {
            params[keyValue[0]] = keyValue[1]
        }
    }
    return params
}

/**
 * Appends "?v=" and a random integer from Random.nextInt, so each call yields a different address
 * and a cache keyed by URL treats the picture as new.
 */
fun setAvatarPicUrl(pic: String) = pic + "?v=" + Random.nextInt(21654, 54897465)

/**
 * Returns url unchanged.
 */
fun createPicProfileRand(url: String) = url

fun saveImageFileToLocal(fileName: String){

}

/**
 * Posts initProfileDetails on the EventBus for the drawer's subscriber.
 */
fun setDrawerProfileDetails() {
    EventBus.getDefault().post(LoadAppEvent(AppSchema.instance.initProfileDetails))
}

/**
 * Serializes a LogTiles with the tile id, the type value and the position into the worker input
 * under LOG_DATA, and enqueues a one-time SendLogWorker that waits for a connected network.
 */
fun initSendLogWorker(tileId: Int, logType: LogType , logPosition: LogPosition, logDesc: String = "") {
    GlobalScope.launch(Dispatchers.IO) {
        val logTile = LogTiles()
        logTile.tileId = tileId
        logTile.type = logType.value.toString()
        logTile.logPosition = logPosition.value

        val logString = Gson().toJson(logTile)

        val inputData = Data.Builder()
            .put("LOG_DATA", logString)
            .build()

        val myConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // When the worker asks for a retry, WorkManager waits with linear backoff from 10 s: 10 s,
        // then 20 s, then 30 s.
        val oneTimeWorkRequest = OneTimeWorkRequestBuilder<SendLogWorker>()
            .setInputData(inputData)
            .setConstraints(myConstraints)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
            .build()
        // The coroutine only builds and enqueues the request; it does not wait for the worker to
        // run.
        WorkManager.getInstance().enqueue(oneTimeWorkRequest)
    }
}

/**
 * Posts a PushEvent with SET_HEADER_TITLE and the title; getZip's error path uses it to show an
 * error title for a moment and then restore AppSchema.headerTitle.
 */
fun setHeaderTitle(title: String = "") {
    EventBus.getDefault().post(PushEvent("SET_HEADER_TITLE", title))
}

/**
 * Registers a form element tile with the form whose JSON eventClick stored in
 * AppSchema.formBuilderData, and adds the field name once to AppSchema.formFields.
 */
fun checkFormElement(currentTile: TileAdapterModel, parentTile: FullTiles) {
    val formBuilderData: FormBuilderData =
        Gson().fromJson(
            AppSchema.getInstance().formBuilderData,
            FormBuilderData::class.java
        )
    val formElement =
        Gson().fromJson(currentTile.eventData, FormElementData::class.java)
    val dao = MApp.getDatabase()!!.formBuilderDao
    val defaultFormField = FormFieldData()
    defaultFormField.formId = formBuilderData.formId
    defaultFormField.fieldName = formElement.fieldName
    defaultFormField.fieldValue = formElement.fieldValue
    // A multi-send form writes the field's default value through insertAndUpdateFormElement; any
    // other form inserts the default only if absent and then rewrites the tile's eventData with
    // the stored value.
    if (formBuilderData.isMultiSend) {
        val formFun = FormFieldData()
        formFun.formId = formBuilderData.formId
        formFun.fieldName = formElement.fieldName
        formFun.fieldValue = formElement.fieldValue
        GlobalScope.launch(Dispatchers.IO) {
            dao.insertAndUpdateFormElement(formFun)
        }
    } else {
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                dao.insertIfNotExist(defaultFormField)
            }
            // This runs in a coroutine after checkFormElement has returned, so the tile's
            // eventData changes after convertRows has already placed it. The !! requires that the
            // insert above left a row.
            val formFun =
                dao.getFormElement(formBuilderData.formId, formElement.fieldName)!!
            // Prefer the temporary value when one has been entered
            if (!formFun.tempFieldValue.isNullOrEmpty())
                formElement.fieldValue = formFun.tempFieldValue
            else
                formElement.fieldValue = formFun.fieldValue
            currentTile.eventData = Gson().toJson(formElement)
        }
    }
    // The list check keeps each field name in formFields once, even when the same element is built
    // again.
    if (!AppSchema.getInstance().formFields.contains(formElement.fieldName))
        AppSchema.getInstance().formFields.add(formElement.fieldName)
}

/**
 * Adds the ApiService.file prefix unless url starts with "http", which also covers "https"; unlike
 * getFullUrl it also prefixes addresses that contain "/" or start with "www".
 */
fun checkImgUrl(url: String): String {
    return if (!url.startsWith("http"))
        ApiService.file + url
    else
        url
}

/**
 * Resolves every shortcut tile on the IO dispatcher, where eventData holds the target tile's
 * server id, writes each one back with insertTile and, when reload is true, posts reloadPage once
 * all are done.
 */
fun readyShortcutTiles(reload: Boolean = false) {
    GlobalScope.launch(Dispatchers.IO) {
        val dao = MApp.getDatabase()!!.fullTilesDao
        val tiles = dao.getTilesByEvent(
            AppSchema.getInstance().shortcut
        )
        for (tile in tiles) {
            // With a stored target, the shortcut takes the target's id, event, data, price gates,
            // look, title and tags, and its description becomes AppSchema's shortcut value.
            if (tile.eventData.isNotEmpty()) {
                tile.serverId = tile.eventData.toInt()
                val copiedTiles = withContext(Dispatchers.IO) {
                    dao.getTileForEdit(tile.serverId)
                }
                if (copiedTiles != null) {
                    tile.serverId = copiedTiles.serverId
                    tile.event = copiedTiles.event
                    tile.eventData = copiedTiles.eventData
                    tile.preReqId = copiedTiles.preReqId
                    tile.price = copiedTiles.price
                    tile.priceActive = copiedTiles.priceActive
                    tile.beforeVideo = copiedTiles.beforeVideo
                    tile.backgroundImage = copiedTiles.backgroundImage
                    tile.title = copiedTiles.title
                    tile.description = AppSchema.getInstance().shortcut
                    tile.tags = copiedTiles.tags
                    withContext(Dispatchers.IO) {
                        dao.insertTile(tile)
                    }
                } else {
                    // A missing target with id 0 becomes a simple tile and any other missing id
                    // becomes disabled; in both cases the gates are cleared so eventClick does not
                    // block it.
                    tile.event =
                        if (tile.eventData.toInt() == 0) AppSchema.getInstance().simple else AppSchema.getInstance().disabled
                    tile.serverId = tile.eventData.toInt()
                    tile.description = AppSchema.getInstance().shortcut
                    tile.preReqId = 0
                    tile.price = 0
                    withContext(Dispatchers.IO) {
                        dao.insertTile(tile)
                    }
                }
            } else {
                // An empty eventData makes the shortcut disabled with its gates cleared.
                tile.event = AppSchema.getInstance().disabled
                tile.preReqId = 0
                tile.price = 0
                withContext(Dispatchers.IO) {
                    dao.insertTile(tile)
                }
            }
        }
        // The reload is posted only after every shortcut tile has been written.
        if (reload)
            EventBus.getDefault()
                .post(LoadAppEvent(AppSchema.getInstance().reloadPage))
    }
}

/**
 * Handles a tile tap. A shortcut with data refreshes the shortcut tiles first; a tile with
 * preReqId still set shows its description, the prerequisite message, and stops; a priced tile
 * posts a buy Event and stops. Otherwise a first tap is logged locally, the click goes through
 * setLogs unless the tile is disabled, and the tile's event picks the action, mostly an EventBus
 * Event carrying the tile.
 */
fun eventClick(itemTile: TileAdapterModel) {

    // A shortcut tile with data reloads the shortcut tiles first
    if (itemTile.event == AppSchema.instance.shortcut && itemTile.eventData != "0") {
        readyShortcutTiles()
    }

    if (itemTile.preReqId > 0) {
        Toast.makeText(
            MApp.applicationContext(),
            itemTile.description,
            Toast.LENGTH_LONG
        ).show()
        return

    } else if (itemTile.price > 0) {
        EventBus.getDefault().post(Event(AppSchema.instance.buy, itemTile))
        return

    } else {
        // clicked was set by tileStatus when the row was built, so only a tile without a click log
        // gets a log row here; setLogs below inserts one on every tap anyway.
        if(!itemTile.clicked){
            val log = LogTiles()
            log.tileId = itemTile.serverId
            log.type = "click"
            GlobalScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    MApp.database!!.logDao.insertAndUpdate(log)
                }
            }
        }
    }

    // Every non-disabled tap is reported, including repeat taps of a clicked tile.
    if (itemTile.event !=  AppSchema.instance.disabled){
        setLogs(itemTile.serverId.toString())
    }

    // The event string is compared with each branch in order; an event that matches no branch does
    // nothing.
    when (itemTile.event) {
        //1
        AppSchema.instance.simple -> {
            consume {
                // A description of "0" sends the app to the root: homeId becomes "0" and the
                // tile's serverId is zeroed before the Event is posted.
                if (itemTile.description == "0") {
                    AppSchema.instance.homeId = "0"
                    itemTile.serverId = 0
                } else {
                    AppSchema.instance.homeId = itemTile.serverId.toString()
                }

                EventBus.getDefault().post(Event(AppSchema.instance.simple, itemTile))
            }
        }

        //2
        "shortcut" -> {
            consume {
                EventBus.getDefault().post(Event("shortcut", itemTile))
            }
        }

        //3
        "Fragment" -> {
            EventBus.getDefault().post(Event("Fragment", itemTile))
        }

        //4
        AppSchema.instance.formBuilder -> {
            consume {
                // The form's JSON is kept in AppSchema.formBuilderData, which checkFormElement
                // parses when the form's element tiles are built.
                AppSchema.instance.formBuilderData = itemTile.eventData
                EventBus.getDefault().post(Event(AppSchema.instance.formBuilder, itemTile))
            }
        }

        //5
        AppSchema.instance.rate -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.rate, itemTile))
            }
        }

        AppSchema.instance.liveRate -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.liveRate, itemTile))
            }
        }

        //6
        AppSchema.instance.reservation -> {
            consume {
                // Reservation sets homeId to the tile's server id before posting, like a simple
                // tile.
                AppSchema.instance.homeId = itemTile.serverId.toString()
                EventBus.getDefault().post(Event(AppSchema.instance.reservation, itemTile))
            }
        }

        //7
        AppSchema.instance.file -> {
            consume {
                try {
                    // The file event data is an array; only its first entry's contentType and
                    // fileName are used, and an empty name does nothing.
                    val fileData = Gson().fromJson(
                        itemTile.eventData,
                        Array<FileEventData>::class.java
                    ).toList()

                    val fileAddress = fileData[0].contentType
                    val fileName = fileData[0].fileName

                    if (!fileName.isNullOrEmpty()) {

                        // Videos are posted even offline; every other kind needs a network, or an
                        // internet error message is posted. Kinds match by substring of
                        // contentType in the order written, so the first contained value wins, and
                        // an unmatched kind passes the contentType itself as the type.
                        when {

                            fileAddress.contains(AppSchema.instance.videosExtension) -> {
                                EventBus.getDefault().post(
                                    Event(
                                        AppSchema.instance.videoExtension,
                                        itemTile
                                    )
                                )
                            }
                            isNetworkAvailable(MApp.applicationContext()) -> {
                                when {
                                    fileAddress.contains(AppSchema.instance.audioExtension) -> {
                                        EventBus.getDefault().post(
                                            Event(
                                                AppSchema.instance.audioExtension,
                                                itemTile
                                            )
                                        )
                                    }
                                    fileAddress.contains(AppSchema.instance.pdfExtension) -> {
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            AppSchema.instance.pdfFile
                                        )
                                    }

                                    fileAddress.contains(AppSchema.instance.imageExtention) -> {
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            AppSchema.instance.imageFile
                                        )
                                    }
                                    fileAddress.contains(AppSchema.instance.epubExtension) -> {
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            AppSchema.instance.epubExtension
                                        )
                                    }
                                    else -> {
                                        checkFileDownloadPermission(
                                            MApp.applicationContext(),
                                            itemTile,
                                            fileAddress
                                        )
                                    }
                                }
                            }

                            else -> {
                                EventBus.getDefault().post(
                                    PushEvent(
                                        AppSchema.instance.showMessage,
                                        MApp.applicationContext().getString(R.string.internet_error)
                                    )
                                )
                            }
                        }
                    }

                } catch (e: Exception) {
                    Log.d("error_Ss", e.message)
                }
            }
        }

        //8
        AppSchema.instance.exFile -> {
            EventBus.getDefault().post(Event(AppSchema.instance.exFile, itemTile))
        }

        //9
        AppSchema.instance.question -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.question, itemTile))
            }
        }

        //10
        AppSchema.instance.practice -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.practice, itemTile))
            }
        }

        //11
        AppSchema.instance.qRCode -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.qRCode, itemTile))
            }
        }

        //12
        AppSchema.instance.toast -> {
            consume {
                Toast.makeText(
                    MApp.applicationContext(),
                    itemTile.eventData,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        //13
        AppSchema.instance.showFavorites -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.showFavorites, itemTile))
            }
        }

        //14
        AppSchema.instance.showBookmarks -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.showBookmarks, itemTile))
            }
        }

        //15
        AppSchema.instance.exlink -> {
            consume {
                // Online, the link opens in Chrome or any browser; offline, an error message is
                // shown on AppSchema.activityContext, which must be set, or the !! throws.
                if (isNetworkAvailable(MApp.applicationContext())) {
                    openUrlInChrome(MApp.applicationContext(), itemTile.eventData)
                } else {
                    showMessage(
                        AppSchema.instance.activityContext!!,
                        null,
                        MApp.applicationContext().getString(R.string.internet_error),
                        MApp.applicationContext().getString(R.string.yes),
                        null,
                        null
                    )
                }

            }
        }

        //16
        AppSchema.instance.link -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.link, itemTile))
            }
        }

        //17
        AppSchema.instance.html -> {
            consume {
                if (isNetworkAvailable(MApp.applicationContext())) {
                    EventBus.getDefault().post(Event(AppSchema.instance.html, itemTile))
                } else {
                    showMessage(
                        AppSchema.instance.activityContext!!,
                        null,
                        MApp.applicationContext().getString(R.string.internet_error),
                        MApp.applicationContext().getString(R.string.yes),
                        null,
                        null
                    )
                }
            }
        }

        //18
        AppSchema.instance.gallery -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.gallery, itemTile))
            }
        }

        //19
        AppSchema.instance.feedBack -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.feedBack, itemTile))
            }
        }

        //20
        AppSchema.instance.stream -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.stream, itemTile))
            }
        }

        //21
        AppSchema.instance.back -> {
            EventBus.getDefault().post(PushEvent(AppSchema.instance.onBackPress))
        }

        //22
        AppSchema.instance.dial -> {
            consume {
                // openDialer adds NEW_TASK, which lets the application context start the dialer.
                openDialer(MApp.applicationContext(), itemTile.eventData)
            }
        }

        //23
        AppSchema.instance.forum -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.forum, itemTile))
            }
        }

        //24
        AppSchema.instance.disabled -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.disabled, itemTile))
            }
        }

        //25
        AppSchema.instance.invitation -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.invitation, itemTile))
            }
        }

        //26
        AppSchema.instance.simpleLive -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.simpleLive, itemTile))
            }
        }

        //27
        AppSchema.instance.request -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.request, itemTile))
            }
        }

        //28
        AppSchema.instance.upload -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.upload, itemTile))
            }
        }

        AppSchema.instance.closeForm -> {
            consume {
                EventBus.getDefault().post(Event(AppSchema.instance.closeForm, itemTile))
            }
        }

        //29
        "Surveys" -> {
            consume {
                EventBus.getDefault().post(Event("Surveys", itemTile))
            }
        }

        else -> consume { }
    }
}

/**
 * Unzips the base-data zip from the OBB directory into CpData and hands off to updateDbProcess. A
 * missing zip calls loadAppData again with the same access id and returns; a zip that is empty or
 * not named .zip ends the switch, clears the guard and calls loadAppData after 2 seconds.
 */
private fun downloadCompleted(fileName: String, folder: String, accessId: Int) {



    Log.d("HomeLogs", "دانلود تکمیل شده است" + fileName)
    val extension = ".zip"

    val fileNameCP = fileName.replace(extension, "")

    val zipAddress = MApp.applicationContext().obbDir.toString() + "/" + fileNameCP + extension

    val extractedPath = MApp.applicationContext().obbDir.toString() + "/CpData/"

    // The details file is the part of the name before the first underscore plus "_BaseData.txt"
    // inside CpData, e.g. "abc_2" gives "CpData/abc_BaseData.txt".
    val detailsAddress =
        extractedPath + fileNameCP.split("_")[0] + "_BaseData.txt"

    val detailsFile = File(detailsAddress)

    val zipAppFile = File(zipAddress)
    if (zipAppFile.isFile) {
        Log.d("HomeLogs", "فایل زیپ وجود دارد  ")
    } else {
        Log.d("HomeLogs", "فایل وجود ندارد - صبر برای تکمیل انلود 1 ثانیه   ")
        loadAppData(null, accessId)
        return
    }

    // Both the length and the ".zip" ending are checked before unzipping.
    if (zipAppFile.length().toInt() != 0 && File(zipAddress).name.endsWith(extension)) {
        ZipManager.unzip(zipAddress,
            extractedPath,
            MApp.dataParser.appKey,
            object : IZipCallback {
                override fun onStart() {

                    MApp.applicationContext().runOnUiThread {
                    }


                    Log.d("HomeLogs", "شروع استخراج اطلاعات  ")
                }



                override fun onProgress(percentDone: Int) {

                    Log.d("unzip progress", "${percentDone.toString()}%")
                }

                // The follow-up runs whether or not success is true; updateDbProcess then checks
                // whether CpData holds any files.
                override fun onFinish(success: Boolean) {

                    Log.d("ExtractTest", File(extractedPath).listFiles()!!.size.toString())

                    // deleteOnExit only marks CpData for deletion when the VM exits normally;
                    // updateDbProcess deletes the folder itself once the rows are in.
                    val dir = File(extractedPath)
                    if (dir.isDirectory) {
                        dir.deleteOnExit()
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        Log.d(
                            "HomeLogs",
                            "فایل های تکست آماده و متد ثبت اطلاعات در دیتابیس فراخوانی میشود"
                        )
                        updateDbProcess(detailsAddress, extractedPath, fileName, folder, accessId)
                    }

                }
            })
    } else {
        Log.d(
            "HomeLogs",
            "فایل با خطا دانلود شده است صبر برای تکمیل دانلود "
        )
        stopAccessSwitchProcess()

        AppSchema.instance.loadingHomeData = false
        disableRefreshing()

        MApp.applicationContext().runOnUiThread {
        }

        // retry loading the app data after two seconds
        Handler(Looper.getMainLooper()).postDelayed({
            MApp.applicationContext().runOnUiThread {
            }
            loadAppData(null, accessId)
        }, 2000)

    }
}

/**
 * Replaces the stored tiles with the extracted data when CpData holds at least one file; an empty
 * folder only ends the access switch and clears the guard and refreshing.
 */
private fun updateDbProcess(
    detailsAddress: String,
    extractedPath: String,
    fileName: String,
    folder: String,
    accId: Int = 0
) {

    Log.d("HomeLogs", "شروع بروزرسانی")

    try {
        val dataAppDir = File(extractedPath)
        val listOfExtractFile = dataAppDir.listFiles()
        val listOfExtractFileNum = listOfExtractFile.size

        // The count covers every extracted file, including the _BaseData.txt details file.
        if (listOfExtractFileNum >= 1) {
            Log.d("HomeLogs", "فایل اطلاعات پایه وجود دارد   ")


            val db = MApp.database!!
            val appDao = db.appDao

            MApp.applicationContext().runOnUiThread {
            }


            GlobalScope.launch(Dispatchers.Main) {
                val extractFileNameDir = dataAppDir.listFiles()
                val extractFileNameListSize = extractFileNameDir.size

                Log.d("HomeLogs", "تعداد فایل تایل : $extractFileNameListSize")

                // The outer catch covers only the code before this launch; an exception inside the
                // coroutine does not reach it. The new version is stored before the tiles are
                // replaced.
                MSharePk.putString(
                    MApp.applicationContext(),
                    AppSchema.instance.serverDbVersion,
                    AppSchema.instance.dbVersion
                )
                val fullTilesDao = MApp.database!!.fullTilesDao

                // clear the old tiles before the new ones are inserted
                withContext(Dispatchers.IO) {
                    // Deleting every tile first means rows the server no longer sends do not
                    // survive; insertTileFilesToDB then refills the table from the extracted
                    // files.
                    fullTilesDao.deleteAll()
                }

                //call main insert process
                withContext(Dispatchers.IO) {
                    insertTileFilesToDB()
                }

                //create main tiles list for show first
                readyShortcutTiles(true)

                //create roulette list
                createRouletteItems()


                //delete the extracted data folder
                dataAppDir.deleteRecursively()


                // readyShortcutTiles and createRouletteItems above start their own IO coroutines
                // and are not awaited, so the guard is cleared while they may still be writing.
                AppSchema.instance.loadingHomeData = false

                MApp.dataParser.clearAllData()

                disableRefreshing()


                MApp.applicationContext().runOnUiThread {
                }

                // When a waiting dialog is open it is dismissed and cleared, then a back press and
                // a page reload are posted.
                if (AppSchema.instance.waitingDialog != null) {
                    (AppSchema.instance.waitingDialog as DialogPlus).dismiss()
                    AppSchema.instance.waitingDialog = null

                    EventBus.getDefault()
                        .post(PushEvent(AppSchema.instance.onBackPress))
                    EventBus.getDefault()
                        .post(LoadAppEvent(AppSchema.instance.reloadPage))
                }
            }
        } else {
            Log.d("HomeLogs", "فایل اطلاعات پایه وجود ندارد   ")
            stopAccessSwitchProcess()

            AppSchema.instance.loadingHomeData = false
            disableRefreshing()


            MApp.applicationContext().runOnUiThread {
            }

        }
    } catch (e: Exception) {
        // An exception resets the stored base-data version to "0", so the next sync sends "0" as
        // its version, and then calls loadAppData with the same access id.
        Log.d("HomeLogs", "خطا در پردازش آپدیت دیتابیس   " + e.message)
        MSharePk.putString(
            MApp.applicationContext(),
            AppSchema.instance.serverDbVersion,
            "0"
        )
        loadAppData(null, accId)

        MApp.applicationContext().runOnUiThread {
        }


    }
}


/**
 * Parses every extracted file except *_BaseData.txt as a JSON array of FullTiles and inserts its
 * rows, deleting each file once they are in; a file that fails to parse is logged, kept, and
 * skipped.
 */
suspend fun insertTileFilesToDB() {
    try {
        val extractedPath = MApp.applicationContext().obbDir.toString() + "/CpData/"

        val extractFileDataAppDir = File(extractedPath)
        val fullTilesDao = MApp.database!!.fullTilesDao
        val extractFileNameDir = extractFileDataAppDir.listFiles()
        // The filter leaves out the details file, which updateDbProcess names by its _BaseData.txt
        // ending.
        val extractFileNameListSize = extractFileNameDir.filter { !it.name.endsWith("_BaseData.txt") }
        if (extractFileDataAppDir.isDirectory && extractFileNameListSize.isNotEmpty()) {

            //waite for add all tiles in database
            for (tileFile in extractFileNameListSize) {
                val tileJsonFile = tileFile.readText()

                try {
                    withContext(Dispatchers.IO) {
                        fullTilesDao.insertTiles(
                            Gson().fromJson(tileJsonFile, Array<FullTiles>::class.java).toList()
                        )
                    }
                    // The file is deleted only after its rows were inserted.
                    tileFile.delete()
                } catch (e: Exception) {
                    Log.d("Parse Json", e.message)
                }
            }
            // The insertTileFilesToDB flag in AppSchema is set false when the folder held tile
            // files, and also when anything outside the per-file catch threw; an empty folder
            // leaves it unchanged.
            AppSchema.instance.insertTileFilesToDB = false
        }
    } catch (e: Exception) {
        AppSchema.instance.insertTileFilesToDB = false
    }
}

/**
 * Replaces the dynamicWebServices status map with an empty one, dropping every Pending, Success
 * and Failure entry set by callTemplateApi and callRateApi.
 */
fun resetSchemaData() {
    AppSchema.getInstance()!!.setDynamicWebServices(HashMap());
}

/**
 * Picks the asset path for a FontFamily value, using the default font path for any unknown name,
 * and applies it with Typeface.createFromAsset; a path missing from the assets makes
 * createFromAsset throw.
 */
fun setFont(context: Context, view: TextView, font: String)
{
  val path =  when(font) {
        FontFamily.Default.value -> AppSchema.getInstance()!!.fontPath
        FontFamily.DN.value -> AppSchema.getInstance()!!.fontPathDN
        FontFamily.DN_BOLD.value -> AppSchema.getInstance()!!.fontPathDNBold
        FontFamily.SANS.value -> AppSchema.getInstance()!!.fontPathSans
        FontFamily.SANS_BOLD.value -> AppSchema.getInstance()!!.fontPathSansBold
      else ->    AppSchema.getInstance()!!.fontPath;
    }

     view.typeface = Typeface.createFromAsset(context.assets,path);
}

 /**
  * Posts the event named by AppSchema's getDisableSwipeRefresher with an empty payload; the sync
  * chain posts it on each of its exits so the refresh state can end.
  */
 fun disableRefreshing()
{
    val event = LoadAppEvent(AppSchema.getInstance()!!.getDisableSwipeRefresher(), "");
    EventBus.getDefault().post(event);
}

 /**
  * Clears every Room table on the IO dispatcher, then on the main dispatcher clears MSharePk and
  * resets homeId to "0"; finally it finishes every activity in mainActivity's task affinity and
  * starts a new instance of targetActivity's class.
  */
 fun appForceLogOut(mainActivity:Activity,targetActivity: Activity)
{
    GlobalScope.launch(Dispatchers.Main) {
        withContext(Dispatchers.IO) {
            MApp.getDatabase()?.clearAllTables()
        }
        MSharePk.clearAll(mainActivity);
        AppSchema.getInstance()!!.homeId = "0"
        // The sync that met the logout never finished; the next sign-in loads home as a fresh start does.
        AppSchema.getInstance()!!.loadingHomeData = false
        mainActivity.finishAffinity();
        mainActivity.startActivity(Intent(mainActivity,targetActivity.javaClass));

    }

}

/**
 * Returns the roulette item that getRouletteItems gives for serverId, read on the IO dispatcher;
 * the initial empty RouletteItem is always replaced by the query result.
 */
suspend fun getRandomRoulette(serverId:Int) : RouletteItem? {
    val rouletteItemDao = MApp.getDatabase()!!.getRouletteItemDao();
     var result: RouletteItem? = RouletteItem();
    withContext(Dispatchers.IO) {
        result = rouletteItemDao.getRouletteItems(serverId);
    }
    return result;
}

// Picks up to four distinct random image items of the given roulette.
suspend fun getRandomRouletteItems(id: Int): ArrayList<RouletteItem> {
    val rouletteItemDao = MApp.getDatabase()!!.getRouletteItemDao();
    val records = ArrayList<RouletteItem>();
    withContext(Dispatchers.IO) {
        val dbRecords = rouletteItemDao.getRouletteImageItems(id);
        val tempRecords = ArrayList<RouletteItem>();
        // The header row (item false, no image) gives the question, not an image slot.
        for (record in dbRecords.orEmpty()) {
            if (record.isItem) tempRecords.add(record)
        }
        // Each draw removes the picked item from tempRecords, so no item comes back twice; with
        // fewer than four image items all of them come back in random order, e.g. three items give
        // three.
        for (i in 1..4){
                val recordCount = tempRecords.size;
                if(recordCount > 0) {
                   val randomNumber = Random.nextInt(0, recordCount);
                   records.add(tempRecords[randomNumber]);
                   tempRecords.remove(tempRecords[randomNumber]);
                }
        }
    }
    return records;
}

/**
 * Marks the item with this id as selected through selectRouletteItem on the IO dispatcher.
 */
suspend fun setSelectedRouletteItem(id: Int) {
    val rouletteItemDao = MApp.getDatabase()!!.getRouletteItemDao();
    withContext(Dispatchers.IO) {
        rouletteItemDao.selectRouletteItem(id);
    }
}

/**
 * Adds ApiService.getFile() only to a bare name, one with no "/" anywhere that does not start with
 * "http" or "www": e.g. "a.png" becomes the file base plus "a.png", while "img/a.png" is returned
 * unchanged.
 */
fun getFullUrl(url: String): String
{
   return if(!(url.contains('/')) && (!(url.startsWith("http") ||url.startsWith("www") )))
                ApiService.getFile() + url;
            else
                url;
}

 /**
  * Classifies by substring, not by ending: ".jpg" or ".jpeg" first, then ".png", ".json" and
  * ".pdf"; anything else, including a name with no extension, is JPG. E.g. "x.pdf.png" is PNG, and
  * "a.json.jpg" is JPG because the jpg test runs first.
  */
 fun getFileType(fileName: String): FileTypeEnum {
        return if (fileName.contains(".jpg") || fileName.contains(".jpeg"))
            FileTypeEnum.JPG
        else if (fileName.contains(".png"))
            FileTypeEnum.PNG
        else if (fileName.contains(".json"))
            FileTypeEnum.JSON
        else if (fileName.contains(".pdf"))
            FileTypeEnum.PDF
        else
            FileTypeEnum.JPG

    }

    /**
     * Classifies by substring in the order ".mp3" (AUDIO), ".mp4" (VIDEO), ".pdf" (PDF); anything
     * else is NOTHING.
     */
    fun getExFileType(fileName: String): ExFileTypeEnum {
        return if (fileName.contains(".mp3"))
            ExFileTypeEnum.AUDIO
        else if (fileName.contains(".mp4"))
            ExFileTypeEnum.VIDEO
        else if (fileName.contains(".pdf"))
            ExFileTypeEnum.PDF
        else
            ExFileTypeEnum.NOTHING

    }

/**
 * URLUtil.guessFileName derives a name from the URL and uses a ".bin" extension when it cannot
 * tell the type; any name containing ".bin" is treated as unusable and an empty string is
 * returned.
 */
fun getFileNameFormUrl(urlStr: String):String
{
    val name  = URLUtil.guessFileName(urlStr, null, null);
     if(name.contains(".bin")) {
        return "";
     }else
     return name;
}

/**
 * Compares canonical paths, which resolve ".." and symbolic links, and requires a separator after
 * the base, so a sibling folder such as jf2 does not pass as inside jf and the base folder itself
 * does not count as inside.
 */
private fun isInsideFolder(base: File, file: File): Boolean {
    val basePath = base.canonicalPath
    val filePath = file.canonicalPath
    return filePath.startsWith(basePath + File.separator)
}

/**
 * Returns the path of the cached copy in the OBB gf folder when a file with the URL's guessed name
 * exists there, otherwise an empty string.
 */
fun checkLocalCacheImage(fileUrl:String):String
{
 val fileName =  getFileNameFormUrl(fileUrl);
 val file = File(MApp.applicationContext().obbDir.toString() +"/gf" + '/' + fileName)
    return   if (file.exists()) file.path else  ""
}

// Downloads the json file into the local cache when missing, then hands the cached path on.
 fun loadJsonFileFromUrl(fileNameUrl:String,
                    loadCompleted:((url:String)-> Unit)? = null,
                    lottieView: LottieAnimationView? = null,
                    shimmer: ShimmerFrameLayout? = null)
{
     // Only the download address gets the file server prefix; the local copy keeps fileNameUrl as
     // given, so the cache is keyed by that name rather than by the full URL.
     val url = getFullUrl(fileNameUrl);
     val file = File(MApp.applicationContext().obbDir.toString() + "/jf"  + '/' + fileNameUrl);
     // Names that resolve outside the OBB jf folder, e.g. "../x.json", are rejected before
     // anything is downloaded or read.
     if (!isInsideFolder(File(MApp.applicationContext().obbDir.toString() + "/jf"), file)) {
         Log.d("json down error", "invalid file name")
         return
     }
     if (!file.exists()) {
         certificate();
         PRDownloader.download(url, MApp.applicationContext().obbDir.toString() + "/jf", fileNameUrl)
             .build()
             .setOnCancelListener(OnCancelListener { })
             .setOnPauseListener(OnPauseListener { })
             .setOnProgressListener(OnProgressListener { })
             .setOnStartOrResumeListener(OnStartOrResumeListener { })
             .start(object : OnDownloadListener {
                 // After a download, or at once when the file is already cached, the Lottie view
                 // and the callback both get the same cached path; a download error is only
                 // logged, so neither of them is called.
                 override fun onDownloadComplete() {
                                    if(lottieView != null)
                                       loadJsonLottieToView(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl,lottieView,shimmer)

                                    if(loadCompleted != null)
                                    loadCompleted(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl)

                                 }

                 override fun onError(error: com.downloader.Error?) {
                     Log.d("json down error", "erorr!!!!")

                 }
             })
     }  else {
         if(lottieView != null)
             loadJsonLottieToView(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl,lottieView,shimmer)
         if(loadCompleted != null)
             loadCompleted(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl)

     }


}
