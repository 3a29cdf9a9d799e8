@file:Suppress("DEPRECATION_ERROR") // the okhttp 3 call forms MediaType.parse and RequestBody.create, on okhttp 4

package org.welvoria.school.controller.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import ir.hamiResane.lib.Utils
import okhttp3.MediaType
import okhttp3.RequestBody
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.extention.getMobile
import org.welvoria.school.model.LogTiles

/**
 * Sends one usage log (the "LOG_DATA" input, a LogTiles in JSON) to api/setLog; a failed send is
 * retried with the request's backoff.
 */
class SendLogWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val log = Gson().fromJson(inputData.getString("LOG_DATA"), LogTiles::class.java)
        val text = { value: Any -> RequestBody.create(MediaType.parse("text/plain"), value.toString()) }
        return try {
            val response = ApiService.apiInterface.sendLog(
                Utils.getInstance().getuserToken(getMobile(applicationContext), MApp.dataParser.appKey),
                text(log.type), text(log.logPosition), text(log.tileId)
            ).execute()
            if (response.isSuccessful) Result.success() else Result.retry()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
