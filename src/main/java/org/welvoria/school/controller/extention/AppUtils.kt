package org.welvoria.school.controller.extention

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import ir.hamiResane.lib.AppSchema
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.AppDetails
import org.welvoria.school.model.Settings
import org.welvoria.school.model.Status

fun Context.toast(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun consume(f: () -> Unit): Boolean {
    f()
    return true
}

inline fun <reified T : Any> objectOf(): Class<T> {
    return T::class.java
}

fun showLoading(view: View, animation: LottieAnimationView) {
    LottieAnimationView(MApp.applicationContext())
    view.visibility = View.VISIBLE
    animation.playAnimation()
}

fun hideLoading(view: View?, anim: LottieAnimationView?) {
    view?.visibility = View.GONE
    anim?.pauseAnimation()
}

fun hideKeyboard(context: Context, view: View) {
    val imm: InputMethodManager =
        context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun getStatus(jsonObject: JsonObject): Status {
    return Gson().fromJson(jsonObject, Status::class.java)
}

fun isShow(isShow: Boolean, view: View) {
    if (isShow)
        view.visibility = View.VISIBLE
    else
        view.visibility = View.GONE
}

fun getMobile(context: Context): String {
    var Mobile = MSharePk.getString(context, AppSchema.getInstance().mobileNumber, "")
    if (Mobile!!.isEmpty()) {
        Mobile = AppSchema.getInstance().mobile
        MSharePk.putString(context, AppSchema.getInstance().mobileNumber, Mobile)
    }
    return Mobile
}

fun saveMobile(context: Context, mobile: String) {
    MSharePk.putString(context, AppSchema.getInstance().mobileNumber, mobile)
}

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
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(listener).placeholder(placeHolder).error(placeHolder).into(this)
    } else
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .listener(listener).into(this)
}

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

fun ImageView.loadImage(
    context: Context,
    url: String,
    shimmer: ShimmerFrameLayout?,
    imgView: ImageView,
    onLoadingFinished: (() -> Unit)? = { },
    overrideWidth: Int? = null,
    overrideHeight: Int? = null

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
            // Retry the load after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                if (shimmer != null)
                    imgView.loadImage(context, imageAddress!!, shimmer, imgView)
                else
                    imgView.loadImage(context, imageAddress!!, null, imgView)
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
    if (overrideWidth != null && overrideHeight != null) {
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(listener).override(overrideWidth, overrideHeight).into(imgView)
    } else
        Glide.with(context).load(imageAddress).diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(listener)
            .into(imgView)
}

fun checkContextIsValid(context: Context): Boolean {
    var isValid = true
    if (context is Activity) {
        val activity = context as Activity
        val SDK_INT = Build.VERSION.SDK_INT
        if (SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (activity.isDestroyed()) isValid = false
        } else {
            if (activity.isFinishing()) isValid = false
        }
    }
    return isValid
}

// Makes HttpsURLConnection accept every certificate and every host name
fun certificate() {
    val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
        override fun checkClientTrusted(
            chain: Array<java.security.cert.X509Certificate>,
            authType: String
        ) {
        }

        override fun checkServerTrusted(
            chain: Array<java.security.cert.X509Certificate>,
            authType: String
        ) {
        }

        override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> {
            return arrayOf()
        }
    })
    var sc: SSLContext? = null
    try {
        sc = SSLContext.getInstance("SSL")
        sc!!.init(null, trustAllCerts, java.security.SecureRandom())
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    }
    HttpsURLConnection.setDefaultSSLSocketFactory(sc!!.socketFactory)
    HttpsURLConnection.setDefaultHostnameVerifier(object : HostnameVerifier {
        @SuppressLint("BadHostnameVerifier")
        override fun verify(hostname: String, session: SSLSession): Boolean {
            return true
        }
    })
}

fun getSetting(details: AppDetails?): Settings {
    var settings = Settings()
    if (details?.settings != null) {
        if (details?.settings!!.id != 0 || details?.settings!!.id == null)
            settings = details?.settings!!
    }
    return settings
}
