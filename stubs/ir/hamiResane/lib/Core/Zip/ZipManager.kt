// Replacement for the unserved ir.hamiResane.lib.Core.Zip.ZipManager (password zips), written from
// the app's callers; the zip work is zip4j's.
package ir.hamiResane.lib.Core.Zip

import android.os.Handler
import android.os.Looper
import android.util.Log
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.progress.ProgressMonitor

object ZipManager {

    /** Extracts [zip] (encrypted with [password], or plain) into [dest] on a worker thread. */
    @JvmStatic
    fun unzip(zip: String, dest: String, password: String, callback: IZipCallback) {
        val main = Handler(Looper.getMainLooper())
        main.post { callback.onStart() }
        Thread {
            val success = try {
                val file = ZipFile(zip, password.toCharArray())
                file.isRunInThread = true
                file.extractAll(dest)
                val monitor = file.progressMonitor
                var last = -1
                while (monitor.state == ProgressMonitor.State.BUSY) {
                    val percent = monitor.percentDone
                    if (percent != last) {
                        last = percent
                        main.post { callback.onProgress(percent) }
                    }
                    Thread.sleep(50)
                }
                monitor.result == ProgressMonitor.Result.SUCCESS
            } catch (e: Exception) {
                Log.e("ZipManager", "unzip $zip", e)
                false
            }
            main.post {
                callback.onFinish(success)
                callback.onFinished(dest)
            }
        }.start()
    }
}
