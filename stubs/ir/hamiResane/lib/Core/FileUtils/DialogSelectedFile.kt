// Replacement for the unserved ir.hamiResane.lib.Core.FileUtils.DialogSelectedFile, written from the app's callers.
package ir.hamiResane.lib.Core.FileUtils

import android.app.Activity
import android.app.AlertDialog

/** Asks what to upload (image, video or a voice recording) and hands the choice to [listener]. */
class DialogSelectedFile(private val activity: Activity, private val listener: IntentFile) {

    interface IntentFile {
        fun selectedImage()
        fun selectedVedio()
        fun startRecording()
        fun stopRecording()
        fun SubmitFile()
    }

    private var recording = false

    fun showDialog() {
        val record = if (recording) "\u25A0" else "\u25CF"
        // The list's own item listener: a pick only sets the file, the dialog stays open until OK or Cancel.
        AlertDialog.Builder(activity)
            .setItems(arrayOf("\uD83D\uDDBC", "\uD83C\uDFA5", record), null)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.SubmitFile() }
            .setNegativeButton(android.R.string.cancel, null)
            .show().listView.setOnItemClickListener { _, _, which, _ ->
                when (which) {
                    0 -> listener.selectedImage()
                    1 -> listener.selectedVedio()
                    else -> {
                        recording = !recording
                        if (recording) listener.startRecording() else listener.stopRecording()
                    }
                }
            }
    }
}
