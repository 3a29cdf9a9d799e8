/*
 * Gives each AppUtils.kt helper an extension form that passes its receiver as the helper's first
 * argument and returns whatever the helper returns.
 */
package org.welvoria.school.controller.extention

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogPosition
import org.welvoria.school.model.LogType
import org.welvoria.school.model.Status
import org.welvoria.school.model.TileAdapterModel

// Receiver forms of the helpers in AppUtils.kt, as many callers use them (a file of their own, as
// each has the JVM signature of its plain form).
fun Context.getMobile(): String = getMobile(this)
fun Context.isNetworkAvailable(): Boolean = isNetworkAvailable(this)
fun JsonObject.getStatus(): Status = getStatus(this)
/**
 * The Int receiver is passed as initSendLogWorker's first argument, followed by the log type and
 * position.
 */
fun Int.initSendLogWorker(logType: LogType, logPosition: LogPosition) = initSendLogWorker(this, logType, logPosition)
fun List<FullTiles>.convertTilesToPageAdp(parentTile: TileAdapterModel) = convertTilesToPageAdp(this, parentTile)
/**
 * The Int is widened to Long first, so 90.getTimeString() gives the same result as
 * getTimeString(90L).
 */
fun Int.getTimeString(): String = getTimeString(toLong())
fun List<FullTiles>.getTilesId(): ArrayList<Int> = getTilesId(this)
fun String.getDataFromString(name: String): String = getDataFromString(this, name)
fun String.getFullUrl(): String = getFullUrl(this)
fun Context.openUrlInChrome(url: String) = openUrlInChrome(this, url)
fun Context.shareLink(link: String) = shareLink(this, link)
fun String.setLike() = setLike(this)
fun String.setUnLike() = setUnLike(this)
fun View.showLoading(animation: LottieAnimationView) = showLoading(this, animation)
fun View.hideLoading(anim: LottieAnimationView?) = hideLoading(this, anim)
fun Context.hideKeyboard(view: View) = hideKeyboard(this, view)
fun String.createPicProfileRand(): String = createPicProfileRand(this)
/**
 * The lambda itself is the receiver, so a block can be written as { ... }.consume() to get the
 * helper's Boolean.
 */
fun (() -> Unit).consume(): Boolean = consume(this)
/**
 * Only the message and positive text must be given; the title, negative text and positive callback
 * default to null.
 */
fun Context.showMessage(title: String? = null, message: String, textPositive: String, textNegative: String? = null, positiveCallBack: (() -> Unit)? = null) =
    showMessage(this, title, message, textPositive, textNegative, positiveCallBack)
