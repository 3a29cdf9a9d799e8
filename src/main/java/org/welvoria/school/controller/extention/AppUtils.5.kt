package org.welvoria.school.controller.extention

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import ir.hamiResane.lib.AppSchema
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.welvoria.school.R
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.LogTiles
import org.welvoria.school.model.TileChecker
import org.welvoria.school.model.TileCheckerType
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.model.themeBuilder.DynamicApiResult

/**
 * Rebuilds the roulette items from the tiles of the roulette event:
 * each main tile becomes a header item followed by its child tiles.
 */
fun createRouletteItems() {
    GlobalScope.launch(Dispatchers.IO) {
        val rouletteItemDao = MApp.database!!.rouletteItemDao
        val tileDao = MApp.database!!.fullTilesDao
        withContext(Dispatchers.IO) {
            prepareRouletteDao(rouletteItemDao)
        }
        val mainSheets = tileDao.getTilesByEvent(AppSchema.instance.rouletteEvent)
        val rouletteItems: MutableList<RouletteItem> = java.util.ArrayList()
        mainSheets.forEach {sheet->
            val item = RouletteItem()
            // Header items are marked false and child items true; each child shares its header's
            // parentId.
            item.setItem(false)
            item.parentId = sheet.serverId
            item.title = sheet.title
            rouletteItems.add(item)

            val rouletteChildArrayList: ArrayList<RouletteItem> = java.util.ArrayList()
            val subSheets = tileDao.findByParentId(sheet.serverId)
            subSheets.forEach { subSheet->
                val roulSub = RouletteItem()
                roulSub.setItem(true)
                roulSub.setParentId(sheet.serverId)
                roulSub.setValue(subSheet.coverUrl)
                roulSub.setTitle(subSheet.title)
                rouletteItems.add(roulSub)
            }

        }

        // Old items are cleared only after the new list is fully built, so the table is replaced
        // as a whole, headers and children together.
        rouletteItemDao.deleteAllRouletteItems()
        rouletteItemDao.insertRouletteItems(rouletteItems)
    }
}


suspend fun insertTemplateResult(result: DynamicApiResult?) {
    MApp.database!!.templateBuilderDao.insertResult(result)
}




fun tileStatus(item: FullTiles = FullTiles(), logs: List<LogTiles>): TileChecker {
    item.serverId
    val checker = TileChecker()
    checker.apply {
        item.serverId
        // A positive preReqId means the tile is locked until its prerequisite tile appears in the
        // click logs.
        if (item.preReqId > 0) {
            type = TileCheckerType.NeedReq
            perReqId = item.preReqId
            msg = MApp.applicationContext().getString(R.string.PreReq)
            val preTile = item.preReqId?.let { getTileById(it) }
            msg += " " + preTile.title
            if (preTile != null && preTile.parentId > 0) {
                // For a nested prerequisite, the parent tile's title is added so the message says
                // where to find it.
                msg += "  در " + getTileById(preTile.parentId).title
            }
            // Once the prerequisite is clicked, the tile becomes Free, or Clicked if it was opened
            // too.
            if (preTile != null && isClicked(logs, preTile)) {
                type = TileCheckerType.Free
                if (isClicked(logs, item)) {
                    type = TileCheckerType.Clicked
                }
            }
            return checker
        }
        // Any tile with a positive price reports NeedPayment, even if it appears in the logs.
        if (item.price > 0L) {
            if (checkPrice(item)) {
                type = TileCheckerType.NeedPayment
                return checker
            }
        } else {
            if (isClicked(logs, item)) {
                type = TileCheckerType.Clicked
            }
        }
        return checker
    }
}

/**
 * Matches log tileId against the tile's serverId. Empty logs return false.
 */
fun isClicked(logs: List<LogTiles>, item: FullTiles): Boolean {
    for (logTiles in logs) {
        if (logTiles.tileId == item.serverId) return true
    }
    return false
}

fun checkPrice(item: FullTiles): Boolean {
    return item.price > 0L
}

fun getVersionCode(): Int {
    val context = MApp.applicationContext()
    val packageManager: PackageManager = context.getPackageManager()
    val packageInfo: PackageInfo = packageManager.getPackageInfo(MApp.applicationContext().getPackageName(), 0)
    return packageInfo.versionCode
}

fun getVersionName(): String {
    val context = MApp.applicationContext()
    val packageManager: PackageManager = context.getPackageManager()
    val packageInfo: PackageInfo = packageManager.getPackageInfo(MApp.applicationContext().getPackageName(), 0)
    return packageInfo.versionName
}

fun installApk(path: String) {
    val install = Intent(Intent.ACTION_VIEW)
    install.setDataAndType(
            getUriFromFile(path),
            "application/vnd.android.package-archive"
    )
    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    // Lets the package installer read the content URI returned by getUriFromFile.
    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    MApp.applicationContext().startActivity(install)
}

fun installApk(path: String, context: Context) {
    val file = File(path)

    val promptInstall = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(promptInstall)
}

fun getUriFromFile(path: String): Uri {
    return if (Build.VERSION.SDK_INT < 24) {
        Uri.fromFile(File(path))
    } else {
        FileProvider.getUriForFile(
                MApp.applicationContext(),
                MApp.applicationContext().applicationContext.packageName + ".provider",
                File(path)
        )
    }
}
