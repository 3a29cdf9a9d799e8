package org.welvoria.school.view.fragment.authentication

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import ir.hamiResane.lib.Core.Zip.IZipCallback
import org.welvoria.school.controller.MApp
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.dao.FullTilesDao
import java.io.File

/** Marks the tiles named in the sync's preRequest list (tile ids). */
fun ArrayList<JsonElement>.savePreRequests() {
    MApp.database!!.fullTilesDao.updatePreRequestIdToZero(map { it.asInt }.toMutableList())
}

/** Imports one extracted base-data file (a JSON array of tiles) into Room. */
fun saveDbFile(text: String, dao: FullTilesDao, file: File) {
    val tiles: List<FullTiles> = Gson().fromJson(text, object : TypeToken<List<FullTiles>>() {}.type)
    dao.insertsAndUpdates(tiles)
}

/** When the base-data zip is extracted, the welcome step imports it. */
class ZipCallback(
    private val fragment: WelcomeFragment,
    private val extractPath: String,
    private val dbPath: String,
    private val fileName: String,
    private val folder: String
) : IZipCallback {
    override fun onFinished(path: String) {
        fragment.requireActivity().runOnUiThread { fragment.updateDbProcess(dbPath, extractPath, fileName, folder) }
    }
}
