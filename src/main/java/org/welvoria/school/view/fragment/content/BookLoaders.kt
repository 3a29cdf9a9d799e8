package org.welvoria.school.view.fragment.content

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.welvoria.school.controller.MApp
import java.io.File

/** Reads the bookmarked tiles from Room and shows them. */
suspend fun loadBooks(fragment: BookFragment) {
    fragment.bookTilesList = withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.getBookmarkTiles().filterNotNull() }
    withContext(Dispatchers.Main) { fragment.initAdapter() }
}

/** Deletes the bookmark records from Room, then shows the (now empty) list. */
suspend fun removeBookRecords(fragment: BookFragment) {
    withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.deleteAllBookmarks() }
    loadBooks(fragment)
}

/** Deletes the books kept on this device (the unpacked EPUBs). */
fun removeBookLocally(ctx: Context) {
    File(ctx.cacheDir, "epub").deleteRecursively()
}

/** Reads the favourite tiles from Room and shows them. */
suspend fun loadFavs(fragment: FavFragment) {
    fragment.favTilesList = withContext(Dispatchers.IO) { MApp.database!!.fullTilesDao.getFavoriteTiles().filterNotNull() }
    withContext(Dispatchers.Main) { fragment.initAdapter() }
}
