package org.welvoria.school.controller.extention

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import ir.hamiResane.lib.AppSchema
import java.io.File
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.view.MainActivity
import org.welvoria.school.view.activity.EpubReaderActivity
import org.greenrobot.eventbus.EventBus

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
    // An empty title falls back to the app name.
    val title = if (item.title != "") item.title else context.getString(R.string.app_name)

    val bottomSheetDialog = ViewHolder(R.layout.view_bottom_pr_dialog)
    // The dialog is built on MainActivity.applicationContext(). The passed context is used only to
    // resolve file URIs and to start activities.
    val dialog = DialogPlus
        .newDialog(MainActivity.applicationContext())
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
    // This cancels every PRDownloader download, not only the one started by this dialog.
    imvClose.setOnClickListener {
        dialog.dismiss()
        PRDownloader.cancelAll()
    }

// location to download file
    val path = if (!item.priceActive)
        AppSchema.instance.downloadDocFolderPath.toString() else MApp.applicationContext().obbDir.toString()
    // This must name the same file PRDownloader writes, which is path plus fileName. Priced items
    // go to the app's obb dir and others to the doc folder. Only the pdf and default branches use
    // path and filePath; the image and epub branches always use their fixed folders.
    val filePath =
        if (!item.priceActive) AppSchema.instance.getDownloadDocFolderPath(fileName)
            .toString() else "${MApp.applicationContext().obbDir}/$fileName"


    // type selects one of four branches: pdf, image, epub (compared with epubExtension), and every
    // other value.
    if (type == AppSchema.instance.pdfFile) {
        certificate()
        PRDownloader.download(url, path, fileName)
            .build()
            .setOnStartOrResumeListener(object : OnStartOrResumeListener {
                override fun onStartOrResume() {
                    try {
                        // The bar leaves indeterminate mode once the download starts or resumes.
                        // Failures here are ignored.
                        pbDownloaded.isIndeterminate = false
                    } catch (e: Exception) {
                    }
                }
            }).setOnPauseListener(object : OnPauseListener {
                // A pause deletes whatever is at filePath. A failed delete is only printed and
                // does not stop the download callbacks.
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
                            // Long integer division truncates: 750,000 of 1,500,000 bytes gives
                            // 50. A totalBytes of 0 throws ArithmeticException, and the empty
                            // catch swallows it, so that tick leaves the views unchanged.
                            val progressPercent = p.currentBytes * 100 / p.totalBytes
                            // sizes below one megabyte are shown in kilobytes
                            val size = if ((p.totalBytes / 1000000) == 0L) "KB" else "MB"
                            // Units are decimal (1000, not 1024) and truncate. For example,
                            // 750,000 of 1,500,000 bytes shows "0 MB / 1 MB", while 400,000 of
                            // 800,000 bytes stays in KB as "400 KB / 800 KB".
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
                    // From API 21 a pdf is not opened here. An Event carrying pdfExtension, the
                    // item and fileName is posted instead, and an EventBus subscriber decides what
                    // to do with it.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        EventBus.getDefault().post(
                            Event(
                                AppSchema.instance.pdfExtension,
                                item,
                                fileName
                            )
                        )
                    } else if (android.os.Build.VERSION.SDK_INT >= 24) {
                        val apkFile = File(filePath)
                        // The authority is packageName + ".provider", and the file must lie under
                        // a path that provider exposes. Otherwise getUriForFile throws
                        // IllegalArgumentException, and in this branch that happens outside the
                        // try.
                        val apkUri: Uri = FileProvider.getUriForFile(
                            context,
                            context.packageName + ".provider", apkFile
                        )
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = apkUri
                            // Assigning flags replaces any earlier ones with the read grant.
                            // NEW_TASK is then added because context may not be an Activity.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        // Here the MIME type is "application/" plus type, whereas the default
                        // branch passes type itself as the MIME type.
                        intent.setDataAndType(Uri.fromFile(File(filePath)), "application/$type")
                        val j = Intent.createChooser(intent, "Open File")
                        j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(j)
                    }
                }

                override fun onError(error: com.downloader.Error?) {

                }
            })
    } else if (type == AppSchema.instance.imageFile) {
        certificate()
        // Image downloads always go to downloadImageFolderPath, whatever priceActive is. On
        // completion the path is rebuilt with getDownloadImageFolderPath(fileName), so both must
        // resolve to the same file.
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
                            // Always megabytes here, so a file under 1,000,000 bytes reads "0 mb /
                            // 0 mb" while the percentage still advances.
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
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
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
                        val j = Intent.createChooser(intent, "Open File")
                        j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(j)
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
                    // EpubReaderActivity is started without extras, so the downloaded path reaches
                    // it only through AppSchema.instance.epubFile. That field is therefore set
                    // before startActivity.
                    AppSchema.instance.epubFile = apkFile.path
                    val i = Intent(
                        context,
                        EpubReaderActivity::class.java
                    )
                    context.startActivity(i)
                }

                override fun onError(error: com.downloader.Error?) {

                }
            })
    } else {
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
                    if (android.os.Build.VERSION.SDK_INT >= 24) {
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
                            // type is used unchanged as the MIME type, so it must already be a
                            // full type such as "application/...".
                            intent.setDataAndType(Uri.fromFile(File(filePath)), type)
                            val j = Intent.createChooser(intent, "Open File")
                            j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(j)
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

    // Being non-cancelable, the dialog closes only through one of its buttons.
    val dialogMessage = dialog.setCancelable(false).create()
    dialogMessage.show()
    val view: View = bottomSheetDialog.inflatedView
    val tvDialogTitle = view.findViewById<TextView>(R.id.tv_dialog_title)
    val tvDialogMessage = view.findViewById<TextView>(R.id.tv_dialog_message)
    val negativeButton = view.findViewById<TextView>(R.id.btn_dialog_negative)
    val positiveButton = view.findViewById<TextView>(R.id.btn_dialog_positive)
    val dividerView = view.findViewById<LinearLayout>(R.id.divider_view)




    // A null or empty title hides both the title and the divider below it.
    if (!title.isNullOrEmpty()) {
        tvDialogTitle.text = title
    } else {
        tvDialogTitle.visibility = View.GONE
        dividerView.visibility = View.GONE
    }

    if (!negativeTxt.isNullOrEmpty()) {
        negativeButton.text = negativeTxt
        // The callback runs before the dialog is dismissed.
        negativeButton.setOnClickListener {
            negativeCallBack?.invoke()
            dialogMessage.dismiss()
        }
    } else
        negativeButton.visibility = View.GONE

    // If both button texts are empty, no button remains, and since the dialog is non-cancelable
    // nothing here can close it.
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
