package org.welvoria.school.view.fragment.content

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import java.io.File

/** Reads the bookmarked tiles from Room and shows them. */
suspend fun loadBooks(f: BookFragment) {
    f.bookTilesList = withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.getBookmarkTiles().filterNotNull() }
    withContext(Dispatchers.Main) { f.initAdapter() }
}

/** Deletes the bookmark records from Room, then shows the (now empty) list. */
suspend fun removeBookRecords(f: BookFragment) {
    withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.deleteAllBookmarks() }
    loadBooks(f)
}

/** Deletes the books kept on this device (the unpacked EPUBs). */
fun removeBookLocally(ctx: Context) {
    File(ctx.cacheDir, "epub").deleteRecursively()
}

/** Reads the favourite tiles from Room and shows them. */
suspend fun loadFavs(f: FavFragment) {
    f.favTilesList = withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.getFavoriteTiles().filterNotNull() }
    withContext(Dispatchers.Main) { f.initAdapter() }
}
