// Replacement for the unserved ir.hamiResane.lib.Core.Zip.IZipCallback, written from the app's callers.
package ir.hamiResane.lib.Core.Zip

/** What ZipManager.unzip reports, on the main thread; callers override the steps they need. */
interface IZipCallback {
    fun onStart() {}

    fun onProgress(percentDone: Int) {}

    /** Extraction ended; [success] is false when the zip could not be opened or read. */
    fun onFinish(success: Boolean) {}

    /** Called after onFinish with the destination folder, whatever the outcome. */
    fun onFinished(path: String) {}
}
