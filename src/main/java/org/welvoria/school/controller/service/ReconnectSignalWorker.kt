package org.welvoria.school.controller.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/** Reconnects the hub link after it was lost (queued by SignalRWebSocket). */
class ReconnectSignalWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        SignalRWebSocket.instance(applicationContext).reconnect()
        return Result.success()
    }
}
