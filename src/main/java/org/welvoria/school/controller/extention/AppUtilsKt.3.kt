package org.welvoria.school.controller.extention

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.orhanobut.dialogplus.DialogPlus
import ir.hamiResane.lib.AppSchema
import ir.hamiResane.lib.Core.Zip.IZipCallback
import ir.hamiResane.lib.Core.Zip.ZipManager
import java.io.File
import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.controller.utils.DataContainer
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.eventBus.PushEvent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.io.deleteRecursively
import kotlin.io.readText

private fun downloadCompleted(fileName: String, folder: String, accessId: Int) {



    Log.d("HomeLogs", "دانلود تکمیل شده است" + fileName)
    val extension = ".zip"

    // The replace removes every ".zip" in the name, and the ".zip" extension is added back when
    // the archive path is built.
    val fileNameCP = fileName.replace(extension, "")

    val zipAddress = MApp.applicationContext().obbDir.toString() + "/" + fileNameCP + extension

    val extractedPath = MApp.applicationContext().obbDir.toString() + "/CpData/"

    // The details file is named after the text before the first underscore, so "12_app.zip" maps
    // to "<obbDir>/CpData/12_BaseData.txt".
    val detailsAddress =
        extractedPath + fileNameCP.split("_")[0] + "_BaseData.txt"

    val detailsFile = File(detailsAddress)

    val zipAppFile = File(zipAddress)
    if (zipAppFile.isFile) {
        Log.d("HomeLogs", "فایل زیپ وجود دارد  ")
    } else {
        // If the archive is not on disk yet, loading restarts and this call does nothing more.
        Log.d("HomeLogs", "فایل وجود ندارد - صبر برای تکمیل انلود 1 ثانیه   ")
        loadAppData(null, accessId)
        return
    }

    // A zero-length archive is handled as a failed download: loading is stopped and retried after
    // 2000 ms on the main looper.
    if (zipAppFile.length().toInt() != 0 && File(zipAddress).name.endsWith(extension)) {
        ZipManager.unzip(zipAddress,
            extractedPath,
            MApp.dataParser.appKey,
            object : IZipCallback {
                override fun onStart() {

                    MApp.applicationContext().runOnUiThread {
                    }


                    Log.d("HomeLogs", "شروع استخراج اطلاعات  ")
                }



                override fun onProgress(percentDone: Int) {

                    Log.d("unzip progress", "${percentDone.toString()}%")
                }

                override fun onFinish(success: Boolean) {

                    Log.d("ExtractTest", File(extractedPath).listFiles()!!.size.toString())

                    val dir = File(extractedPath)
                    if (dir.isDirectory) {
                        // This only marks the folder for deletion at exit; the extracted files are
                        // removed by deleteRecursively in updateDbProcess.
                        dir.deleteOnExit()
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        Log.d(
                            "HomeLogs",
                            "فایل های تکست آماده و متد ثبت اطلاعات در دیتابیس فراخوانی میشود"
                        )
                        // This runs on the main dispatcher; its database work switches to
                        // Dispatchers.IO.
                        updateDbProcess(detailsAddress, extractedPath, fileName, folder, accessId)
                    }

                }
            })
    } else {
        Log.d(
            "HomeLogs",
            "فایل با خطا دانلود شده است صبر برای تکمیل دانلود "
        )
        stopAccessSwitchProcess()

        AppSchema.instance.loadingHomeData = false
        disableRefreshing()

        MApp.applicationContext().runOnUiThread {
        }

        // retry loading the app data after two seconds
        Handler(Looper.getMainLooper()).postDelayed({
            MApp.applicationContext().runOnUiThread {
            }
            loadAppData(null, accessId)
        }, 2000)

    }
}

private fun updateDbProcess(
    detailsAddress: String,
    extractedPath: String,
    fileName: String,
    folder: String,
    accId: Int = 0
) {

    Log.d("HomeLogs", "شروع بروزرسانی")

    try {
        val dataAppDir = File(extractedPath)
        val listOfExtractFile = dataAppDir.listFiles()
        // If listFiles returns null this throws, and the catch below stores "0" as the version and
        // reloads.
        val listOfExtractFileNum = listOfExtractFile.size

        if (listOfExtractFileNum >= 1) {
            Log.d("HomeLogs", "فایل اطلاعات پایه وجود دارد   ")


            val db = MApp.database!!
            val appDao = db.appDao

            MApp.applicationContext().runOnUiThread {
            }


            // The try only covers code that runs before this launch, so an exception inside the
            // coroutine never reaches the catch.
            GlobalScope.launch(Dispatchers.Main) {
                val extractFileNameDir = dataAppDir.listFiles()
                val extractFileNameListSize = extractFileNameDir.size

                Log.d("HomeLogs", "تعداد فایل تایل : $extractFileNameListSize")

                // The new version is stored before the tiles are replaced.
                MSharePk.putString(
                    MApp.applicationContext(),
                    AppSchema.instance.serverDbVersion,
                    AppSchema.instance.dbVersion
                )
                val fullTilesDao = MApp.database!!.fullTilesDao

                // clear the old tiles before the new ones are inserted
                withContext(Dispatchers.IO) {
                    // Old tiles are deleted first, so the new set replaces the table rather than
                    // merging into it.
                    fullTilesDao.deleteAll()
                }

                //call main insert process
                withContext(Dispatchers.IO) {
                    insertTileFilesToDB()
                }

                //create main tiles list for show first
                readyShortcutTiles(true)

                //create roulette list
                createRouletteItems()


                //delete the extracted data folder
                dataAppDir.deleteRecursively()


                AppSchema.instance.loadingHomeData = false

                DataContainer.instance().clearAllData()

                disableRefreshing()


                MApp.applicationContext().runOnUiThread {
                }

                // The dialog is dismissed and the events are posted only when a waiting dialog was
                // shown.
                if (AppSchema.instance.waitingDialog != null) {
                    (AppSchema.instance.waitingDialog as DialogPlus).dismiss()
                    AppSchema.instance.waitingDialog = null

                    EventBus.getDefault()
                        .post(PushEvent(AppSchema.instance.onBackPress))
                    EventBus.getDefault()
                        .post(LoadAppEvent(AppSchema.instance.reloadPage))
                }
            }
        } else {
            Log.d("HomeLogs", "فایل اطلاعات پایه وجود ندارد   ")
            stopAccessSwitchProcess()

            AppSchema.instance.loadingHomeData = false
            disableRefreshing()


            MApp.applicationContext().runOnUiThread {
            }

        }
    } catch (e: Exception) {
        Log.d("HomeLogs", "خطا در پردازش آپدیت دیتابیس   " + e.message)
        MSharePk.putString(
            MApp.applicationContext(),
            AppSchema.instance.serverDbVersion,
            "0"
        )
        loadAppData(null, accId)

        MApp.applicationContext().runOnUiThread {
        }


    }
}


suspend fun insertTileFilesToDB() {
    try {
        // This must be the same folder that downloadCompleted extracts into.
        val extractedPath = MApp.applicationContext().obbDir.toString() + "/CpData/"

        val extractFileDataAppDir = File(extractedPath)
        val fullTilesDao = MApp.database!!.fullTilesDao
        val extractFileNameDir = extractFileDataAppDir.listFiles()
        // Every file except the base data file is parsed as a JSON array of FullTiles.
        val extractFileNameListSize = extractFileNameDir.filter { !it.name.endsWith("_BaseData.txt") }
        if (extractFileDataAppDir.isDirectory && extractFileNameListSize.isNotEmpty()) {

            //waite for add all tiles in database
            for (tileFile in extractFileNameListSize) {
                val tileJsonFile = tileFile.readText()

                try {
                    withContext(Dispatchers.IO) {
                        fullTilesDao.insertTiles(
                            Gson().fromJson(tileJsonFile, Array<FullTiles>::class.java).toList()
                        )
                    }
                    // A file is deleted only after it was inserted; a file that fails to parse is
                    // logged, kept, and the loop goes on.
                    tileFile.delete()
                } catch (e: Exception) {
                    Log.d("Parse Json", e.message)
                }
            }
            // The flag is cleared only when at least one tile file was found, or when an error is
            // thrown.
            AppSchema.instance.insertTileFilesToDB = false
        }
    } catch (e: Exception) {
        AppSchema.instance.insertTileFilesToDB = false
    }
}
