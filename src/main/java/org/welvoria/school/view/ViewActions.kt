package org.welvoria.school.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Utils
import ir.hamiResane.lib.view.BottomDialog
import ir.hamiResane.lib.view.BottomPicker.TedBottomPicker
import kotlinx.coroutines.CoroutineScope
import okhttp3.RequestBody.Companion.toRequestBody
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.controller.extention.hideLoading
import org.welvoria.school.controller.extention.showMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

// The drawer's actions, each run by MainActivity's own action class.
fun exitAction(listener: DrawerClickListener): () -> Unit = { listener.activity.ExitActivityAction()() }

fun linkAction(listener: DrawerClickListener, position: Int): () -> Unit = { listener.activity.OpenWebPageAction(position).action() }

fun simpleAction(listener: DrawerClickListener, eventData: String): () -> Unit = { listener.activity.OpenHomeAction(eventData) }

/** The answer to a request tile: hides the loading view and shows the server's message. */
class RequestCheckCallback(private val activity: MainActivity) : Callback<JsonObject> {
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        hideLoading(activity.findViewById(R.id.main_loading_view), activity.findViewById<LottieAnimationView>(R.id.anim_loading))
        val msg = response.body()?.get("msg")?.takeIf { !it.isJsonNull }?.asString ?: activity.getString(R.string.server_error)
        showMessage(activity, null, msg, activity.getString(R.string.ok_btn), null)
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        hideLoading(activity.findViewById<View>(R.id.main_loading_view), activity.findViewById<LottieAnimationView>(R.id.anim_loading))
        showMessage(activity, null, activity.getString(R.string.server_error), activity.getString(R.string.ok_btn), null)
    }
}

/** The picked image becomes the file to upload. */
class BottomSheetImageListener(private val activity: MainActivity) : TedBottomPicker.OnImageSelectedListener {
    override fun onImageSelected(uri: Uri) {
        activity.fileName = File(uri.path!!)
    }
}

/** The buy dialog's close button. */
class BuyDialogCallback : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) = dialog.dismiss()
}

/** The bookmark change of the open page (homeId) as the job's data. */
fun Context.bookmarkBuilder(state: Boolean): Uri =
    Uri.parse("bookmark:" + AppSchema.getInstance().homeId + "?state=" + state)

/** Runs server jobs; called off the main thread. */
object ServerJobs {
    fun addJobInBackground(job: ServerCommunication) = job.run()
}

val Context.jobManager: ServerJobs
    get() = ServerJobs

/** Sends a bookmark change (an Intent of keyTile built by bookmarkBuilder) to api/SetBookMark. */
class ServerCommunication(private val ctx: Context, private val i: Intent) {
    fun run() {
        val data = i.data ?: return
        val headers = Utils.getInstance().getuserToken(getMobile(ctx), MApp.dataParser.appKey)
        ApiService.apiInterface.setBookMark(
            headers,
            data.schemeSpecificPart.substringBefore('?').toRequestBody(),
            data.schemeSpecificPart.substringAfter("state=").toRequestBody()
        ).execute()
    }
}
