package org.welvoria.school.controller.extention

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.webkit.URLUtil
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.downloader.OnCancelListener
import com.downloader.OnDownloadListener
import com.downloader.OnPauseListener
import com.downloader.OnProgressListener
import com.downloader.OnStartOrResumeListener
import com.downloader.PRDownloader
import com.facebook.shimmer.ShimmerFrameLayout

import ir.hamiResane.lib.AppSchema
import java.io.File
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.welvoria.school.controller.MApp
import org.welvoria.school.controller.api.ApiService
import org.welvoria.school.controller.core.MSharePk
import org.welvoria.school.model.enums.ExFileTypeEnum
import org.welvoria.school.model.enums.FileTypeEnum
import org.welvoria.school.model.enums.FontFamily
import org.welvoria.school.model.eventBus.LoadAppEvent
import org.welvoria.school.model.roll.RouletteItem
import org.greenrobot.eventbus.EventBus

private fun resetSchemaData() {
    AppSchema.getInstance()!!.setDynamicWebServices(HashMap());
}

fun setFont(context: Context, view: TextView, font: String)
{
  val path =  when(font) {
        // An unrecognised font value falls back to the default font path.
        FontFamily.Default.value -> AppSchema.getInstance()!!.fontPath
        FontFamily.DN.value -> AppSchema.getInstance()!!.fontPathDN
        FontFamily.DN_BOLD.value -> AppSchema.getInstance()!!.fontPathDNBold
        FontFamily.SANS.value -> AppSchema.getInstance()!!.fontPathSans
        FontFamily.SANS_BOLD.value -> AppSchema.getInstance()!!.fontPathSansBold
      else ->    AppSchema.getInstance()!!.fontPath;
    }

     view.typeface = Typeface.createFromAsset(context.assets,path);
}

 fun disableRefreshing()
{
    val event = LoadAppEvent(AppSchema.getInstance()!!.getDisableSwipeRefresher(), "");
    EventBus.getDefault().post(event);
}

 fun appForceLogOut(mainActivity:Activity,targetActivity: Activity)
{
    GlobalScope.launch(Dispatchers.Main) {
        // Tables are cleared on the IO dispatcher and awaited before preferences are cleared and
        // the activity restarts on the main thread.
        withContext(Dispatchers.IO) {
            MApp.getDatabase()?.clearAllTables()
        }
        MSharePk.clearAll(mainActivity);
        AppSchema.getInstance()!!.homeId = "0"
        // The task's stack is finished before the target starts, so back navigation cannot return
        // to a logged-in screen.
        mainActivity.finishAffinity();
        mainActivity.startActivity(Intent(mainActivity,targetActivity.javaClass));

    }

}

suspend fun getRandomRoulette(serverId:Int) : RouletteItem? {
    val rouletteItemDao = MApp.getDatabase()!!.getRouletteItemDao();
     var result = RouletteItem();
    withContext(Dispatchers.IO) {
        result = rouletteItemDao.getRouletteItems(serverId);
    }
    return result;
}

// Picks up to four distinct random image items of the given roulette.
suspend fun getRandomRouletteItems(id: Int): ArrayList<RouletteItem> {
    val rouletteItemDao = MApp.getDatabase()!!.getRouletteItemDao();
    val records = ArrayList<RouletteItem>();
    withContext(Dispatchers.IO) {
        val dbRecords = rouletteItemDao.getRouletteImageItems(id);
        val tempRecords = ArrayList<RouletteItem>();
        for (record in dbRecords) {
            tempRecords.add(record)
        }
        for (i in 1..4){
                val recordCount = tempRecords.size;
                if(recordCount > 0) {
                   // The upper bound is exclusive, so the index stays within 0 until recordCount -
                   // 1.
                   val randomNumber = Random.nextInt(0, recordCount);
                   records.add(tempRecords[randomNumber]);
                   // Removing each picked record keeps the picks distinct; with fewer than four
                   // records all of them come back in random order, and none gives an empty list.
                   tempRecords.remove(tempRecords[randomNumber]);
                }
        }
    }
    return records;
}

suspend fun setSelectedRouletteItem(id: Int) {
    val rouletteItemDao = MApp.getDatabase()!!.getRouletteItemDao();
    withContext(Dispatchers.IO) {
        rouletteItemDao.selectRouletteItem(id);
    }
}

fun getFullUrl(url: String): String
{
   // Only a bare name, with no slash and not starting with "http" or "www", gets the file base
   // prefixed; "a.png" is prefixed while "img/a.png" is returned unchanged.
   return if(!(url.contains('/')) && (!(url.startsWith("http") ||url.startsWith("www") )))
                ApiService.getFile() + url;
            else
                url;
}

 fun getFileType(fileName: String): FileTypeEnum {
        // These are substring checks taken in order, so "x.pdf.png" is PNG, and any unmatched name
        // falls back to JPG.
        return if (fileName.contains(".jpg") || fileName.contains(".jpeg"))
            FileTypeEnum.JPG
        else if (fileName.contains(".png"))
            FileTypeEnum.PNG
        else if (fileName.contains(".json"))
            FileTypeEnum.JSON
        else if (fileName.contains(".pdf"))
            FileTypeEnum.PDF
        else
            FileTypeEnum.JPG

    }

    fun getExFileType(fileName: String): ExFileTypeEnum {
        return if (fileName.contains(".mp3"))
            ExFileTypeEnum.AUDIO
        else if (fileName.contains(".mp4"))
            ExFileTypeEnum.VIDEO
        else if (fileName.contains(".pdf"))
            ExFileTypeEnum.PDF
        else
            ExFileTypeEnum.NOTHING

    }

fun getFileNameFormUrl(urlStr: String):String
{
    val name  = URLUtil.guessFileName(urlStr, null, null);
     // guessFileName gives a ".bin" name when it cannot tell the type; such a name becomes an
     // empty string.
     if(name.contains(".bin")) {
        return "";
     }else
     return name;
}

private fun isInsideFolder(base: File, file: File): Boolean {
    val basePath = base.canonicalPath
    val filePath = file.canonicalPath
    // The separator is appended so a sibling folder sharing the prefix (e.g. "jf2") does not
    // match, and the base folder itself never counts as inside.
    return filePath.startsWith(basePath + File.separator)
}

fun checkLocalCacheImage(fileUrl:String):String
{
 val fileName =  getFileNameFormUrl(fileUrl);
 val file = File(MApp.applicationContext().obbDir.toString() +"/gf" + '/' + fileName)
    return   if (file.exists()) file.path else  ""
}

// Downloads the json file into the local cache when missing, then hands the cached path on.
 fun loadJsonFileFromUrl(fileNameUrl:String,
                    loadCompleted:((url:String)-> Unit)? = null,
                    lottieView: LottieAnimationView? = null,
                    shimmer: ShimmerFrameLayout? = null)
{
     val url = getFullUrl(fileNameUrl);
     val file = File(MApp.applicationContext().obbDir.toString() + "/jf"  + '/' + fileNameUrl);
     // The canonical form of the target must lie strictly under the jf folder, so a name such as
     // "../x" that resolves outside it is logged and nothing is downloaded or loaded.
     if (!isInsideFolder(File(MApp.applicationContext().obbDir.toString() + "/jf"), file)) {
         Log.d("json down error", "invalid file name")
         return
     }
     if (!file.exists()) {
         certificate();
         PRDownloader.download(url, MApp.applicationContext().obbDir.toString() + "/jf", fileNameUrl)
             .build()
             .setOnCancelListener(OnCancelListener { })
             .setOnPauseListener(OnPauseListener { })
             .setOnProgressListener(OnProgressListener { })
             .setOnStartOrResumeListener(OnStartOrResumeListener { })
             .start(object : OnDownloadListener {
                 override fun onDownloadComplete() {
                                    if(lottieView != null)
                                       // This is the same path the download was written to; the
                                       // Lottie view is filled before the callback runs.
                                       loadJsonLottieToView(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl,lottieView,shimmer)

                                    if(loadCompleted != null)
                                    loadCompleted(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl)

                                 }

                 override fun onError(error: com.downloader.Error?) {
                     Log.d("json down error", "erorr!!!!")

                 }
             })
     }  else {
         if(lottieView != null)
             loadJsonLottieToView(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl,lottieView,shimmer)
         if(loadCompleted != null)
             loadCompleted(MApp.applicationContext().obbDir.toString() + "/jf" + '/' + fileNameUrl)

     }


}
