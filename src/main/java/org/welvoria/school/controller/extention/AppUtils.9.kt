package org.welvoria.school.controller.extention

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.view.Permission.MPermission
import ir.hamiResane.lib.view.Permission.PermissionCallback
import ir.hamiResane.lib.view.Permission.PermissionItem
import java.io.File
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.model.TileAdapterModel
import org.welvoria.school.model.enums.MessageType
import org.welvoria.school.model.eventBus.Event
import org.welvoria.school.model.eventDataModels.FileEventData
import org.welvoria.school.view.activity.EpubReaderActivity
import org.greenrobot.eventbus.EventBus

/**
 * Shows a non-cancelable dialog with a title, a message and up to two buttons. Any button that is
 * shown runs its callback first and then dismisses the dialog.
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
    // The dialog is stored after show() so other code can reach and dismiss it. Each call
    // overwrites the reference to the previously stored dialog.
    AppSchema.instance.waitingDialog = dialog
    val waitingContainer = dialog.holderView.findViewById<LinearLayout>(R.id.ll_waiting_btn_container)
    val title = dialog.holderView.findViewById<TextView>(R.id.tv_dialog_title)
    val message = dialog.holderView.findViewById<TextView>(R.id.tv_dialog_message)
    val negativeBtn = dialog.holderView.findViewById<TextView>(R.id.btn_dialog_negative)
    val positiveBtn = dialog.holderView.findViewById<TextView>(R.id.btn_dialog_positive)
    val divider = dialog.holderView.findViewById<LinearLayout>(R.id.divider_view)

    // This function always hides the waiting button container.
    waitingContainer.visibility = View.GONE
    negativeBtn.setOnClickListener {
        negativeClick?.let { it() }
        dialog.dismiss()
    }

    positiveBtn.setOnClickListener {
        positiveClick?.let { it() }
        dialog.dismiss()
    }

    // When the title is null or empty, both the title and its divider are hidden.
    if (!waitingTitle.isNullOrEmpty()) {
        title.text = waitingTitle
    } else {
        title.visibility = View.GONE
        divider.visibility = View.GONE

    }




    // A button with null or empty text is hidden, so no buttons at all leaves the dialog with no
    // way to close it from here.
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
 * Shows a centered, non-cancelable permission dialog. The allow button is the only way out, and it
 * runs positiveClick before dismissing.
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
    // A view keeps one click listener, so this one replaces the empty listener set above.
    btn_allowPermission.setOnClickListener {
        positiveClick?.let { it() }
        dialog.dismiss()
    }

}

/**
 * Shows a cancelable, snack-style dialog whose background depends on messageType. A button is
 * hidden when its text is null or empty.
 */
fun showSnackMessage(context: Context, content: String, positiveText: String?, negativeText: String?,
                     messageType: MessageType = MessageType.SUCCESS,
                     positiveBtnClick: (() -> Unit)? = null, negativeBtnClick: (() -> Unit)? = null, gravity: Int = Gravity.BOTTOM) {

    // The `when` covers every MessageType, so adding a new type will not compile until it gets a
    // drawable here.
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

    // The same drawable is applied to the inner container, loaded through the application context.
    val background = ContextCompat.getDrawable(MApp.applicationContext(), backgroundColor)

    container.background = background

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
 * Asks for storage permission, then opens the file locally if it exists or offers to download it.
 * The handling depends on type: pdf, image, epub, or any other value.
 */
fun checkFileDownloadPermission(context: Context, item: TileAdapterModel, type: String) {

    // eventData must be a JSON array of FileEventData. Only the first entry is used, and an empty
    // array throws at index 0.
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
            // Only onFinish acts. onGuarantee, onDeny and onClose do nothing.
            override fun onGuarantee(permission: String, position: Int) {
            }

            override fun onFinish() {
                if (type == AppSchema.instance.pdfFile) {
                    // Files with priceActive set are looked up in the app's obb directory, and all
                    // others in the document download folder. For example, with fileName "a.pdf"
                    // the priced path is "<obbDir>/a.pdf".
                    val filePath = if (!item.priceActive) {
                        AppSchema.instance.getDownloadDocFolderPath(fileName).toString()

                    } else {
                        "${MApp.applicationContext().obbDir.toString()}/$fileName"
                    }
                    if (File(filePath).exists()) {
                        Intent(Intent.ACTION_VIEW).also {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // On API 21 and above, opening a pdf is handed off through
                                // EventBus as Event(pdfExtension, item) for a subscriber to
                                // handle.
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
                        // The download URL is ApiService.file with the file name appended. For
                        // example, "a.pdf" gives "${ApiService.file}a.pdf".
                        showDownloadDialog(
                            context,
                            "${ApiService.file}${fileName}", fileName, type, item
                        )
                    }
                } else if (type == AppSchema.instance.imageFile) {
                    // Images are looked up only in the image download folder. priceActive has no
                    // effect here.
                    if (AppSchema.instance.getDownloadImageFolderPath(fileName).exists()) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                val fileObject = File(
                                    AppSchema.instance.getDownloadImageFolderPath(fileName).toString())
                                // The authority must equal packageName + ".provider" as declared
                                // for the FileProvider in the manifest. Otherwise getUriForFile
                                // throws, which the surrounding catch absorbs.
                                val fileURI = FileProvider.getUriForFile(
                                    context,
                                    context.packageName + ".provider", fileObject
                                )


                                val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
                                pdfOpenIntent.setData(fileURI)
                                // setFlags replaces all flags, so it has to come before addFlags.
                                // Reversing the order would drop NEW_TASK.
                                pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                // NEW_TASK is needed because context may not be an Activity.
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
                    // Epub files are looked up only in the document download folder.
                    if (AppSchema.instance.getDownloadDocFolderPath(fileName).exists()) {
                        val fileObject = File(AppSchema.instance.getDownloadDocFolderPath(fileName).toString())
                        FileProvider.getUriForFile(context,
                            context.packageName + ".provider", fileObject
                        )
                        // The path is stored in AppSchema.instance.epubFile before the activity
                        // starts, because the reader is given no extras.
                        AppSchema.instance.epubFile = fileObject.path


                        // This launches through the application context, which is not an Activity
                        // and therefore needs NEW_TASK.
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

                    // Other types use the same location rule as pdf: the obb directory when
                    // priceActive is set, and the document folder otherwise.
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
                                    // If opening fails, the file is deleted, so the next call
                                    // fails the exists() check and offers the download again.
                                    e.printStackTrace()
                                    File(filePath).delete()
                                }
                            } else {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    // On this path, type is passed as the MIME type of the data.
                                    intent.setDataAndType(Uri.fromFile(File(filePath)), type)
                                    val intent2 = Intent.createChooser(intent, "Open File")

                                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    context.startActivity(intent2)
                                } catch (e: Exception) {
                                    // This branch also deletes the file when opening fails. No
                                    // stack trace is printed here.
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
