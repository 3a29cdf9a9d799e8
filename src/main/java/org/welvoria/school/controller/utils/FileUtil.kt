/*
 * Finds an app-specific document folder under the external files directory and hands a downloaded
 * PDF to an outside viewer through an ACTION_VIEW intent. The two functions share no state: the
 * viewer finds its file through AppSchema's own download path, not through getDownloadDocDir.
 */
package org.welvoria.school.controller.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import ir.hamiResane.lib.AppSchema
import java.io.File

/**
 * Builds <externalFilesDir>/AppOn/<appId>/Doc/ with a trailing slash, creates it if it is absent
 * and returns the path; a null external directory trips the !! and gives back an empty string.
 */
fun getDownloadDocDir(context: Context): String {
    return try {
        val downloadFolderPathShared = context.getExternalFilesDir(null)!!.path + "/AppOn/" + AppSchema.getInstance().appId + "/Doc/"
        val dir = File(downloadFolderPathShared)
        if (!dir.exists()) dir.mkdirs()
        downloadFolderPathShared
    } catch (e: Exception) {
        ""
    }
}

fun openPdfIntentAction(fileName: String, context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val file = File(AppSchema.getInstance().getDownloadDocFolderPath(fileName).toString())
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // or getUriForFile throws.
        val photoURI = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        try {
            val pdfIntent = Intent(Intent.ACTION_VIEW)
            pdfIntent.setData(photoURI)
            pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(pdfIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    } else {
        val pdfIntent = Intent(Intent.ACTION_VIEW)
        pdfIntent.setDataAndType(Uri.fromFile(File(AppSchema.getInstance().getDownloadDocFolderPath(fileName).toString())), "application/pdf")
        val openInChooser = Intent.createChooser(pdfIntent, "Open File")
        openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(openInChooser)
    }
}
