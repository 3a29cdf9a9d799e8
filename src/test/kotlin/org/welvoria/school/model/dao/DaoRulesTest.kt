/*
 * Checks the Room DAO rules of AppDatabase on an in-memory database built with main-thread queries
 * allowed. Both suspend DAO calls, wrapped in runBlocking, and plain ones run directly on the test
 * thread. Each test inserts a small fixture, calls the operation under test and reads back through
 * the same DAO, or through raw SQL where the DAO has no matching read. The database is closed
 * after every test.
 */
package org.welvoria.school.model.dao

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.welvoria.school.controller.core.AppDatabase
import org.welvoria.school.model.AccessGroups
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.FavTiles
import org.welvoria.school.model.FullTiles
import org.welvoria.school.model.exfile.ExFileInfo
import org.welvoria.school.model.roll.RouletteItem
import org.welvoria.school.model.themeBuilder.TemplateRows
import org.welvoria.school.mvvm.data.models.local.commnet.Comments
import org.welvoria.school.mvvm.data.models.local.discusscomment.DiscussComments

/** The DAO rules the app relies on, over an in-memory database of AppDatabase's entities. */
@RunWith(RobolectricTestRunner::class)
class DaoRulesTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from an empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
        .allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * Builds a tile whose id and serverId are equal; price and prerequisite default to 0.
     */
    private fun tile(id: Int, price: Long = 0, preReq: Int = 0) = FullTiles().apply {
        this.id = id; serverId = id; title = "t$id"; this.price = price; preReqId = preReq
    }

    @Test
    fun favouritesJoinTilesAndBookmarksMatchById() = runBlocking {
        val tiles = db.fullTilesDao
        tiles.insertTiles(mutableListOf(tile(1), tile(2), tile(3)))
        tiles.insertAllFavorites(mutableListOf(FavTiles(2), FavTiles(3)))
        // Favourites 2 and 3 match tiles 2 and 3. The result is sorted, so only membership is
        // checked, not order.
        assertEquals(listOf(2, 3), tiles.getFavoriteTiles().map { it.serverId }.sorted())
        // Bookmark 7 has no matching tile, yet it is still found by its own id.
        tiles.insertAllBookmarks(mutableListOf(BookmarkTiles(7)))
        assertEquals(7, tiles.getBookmarkByID(7).server_Id)
    }

    @Test
    fun paidAndOpenedTilesAreZeroedOnlyByTheirIds() {
        val tiles = db.fullTilesDao
        tiles.insertTiles(mutableListOf(tile(1, price = 500), tile(2, price = 700, preReq = 1)))
        // Only tile 1's price is zeroed. Tile 2 keeps 700 but has its prerequisite changed from 1
        // to 0.
        tiles.updatePriceToZero(mutableListOf(1))
        tiles.updatePreRequestIdToZero(mutableListOf(2))
        assertEquals(0L, tiles[1].price)
        assertEquals(700L, tiles[2].price)
        assertEquals(0, tiles[2].preReqId)
    }

    @Test
    fun checkedAccessGroupIsTheSelectedOne() = runBlocking {
        val access = db.accessGroupsDao
        access.insertAccessGroups(listOf(AccessGroups(1, "a"), AccessGroups(2, "b")))
        // Re-inserting group 2 through the checking call makes it the one getSelectedAccess
        // returns.
        access.insertAndCheckAccessGroup(listOf(AccessGroups(2, "b")))
        assertEquals(2, access.getSelectedAccess().accessId)
    }

    @Test
    fun rouletteItemsComeByTheirTileAndPercent() = runBlocking {
        val roulette = db.rouletteItemDao
        // Three items of tile 9 with percents 10, 20 and 30 and values v1 to v3.
        val items = (1..3).map { n -> RouletteItem().apply { parentId = 9; itemPercent = n * 10; value = "v$n" } }
        roulette.deleteAndInsertRouletteItems(items.toMutableList())
        // Items come back by percent, highest first: v3 (30), v2, v1. The single-item query
        // returns the top one, v3.
        assertEquals(listOf("v3", "v2", "v1"), roulette.getRouletteImageItems(9)!!.map { it.value })
        assertEquals("v3", roulette.getRouletteItems(9)!!.value)
    }

    @Test
    fun templateRowsAreReplacedWholeAndReadByTemplate() = runBlocking {
        val templates = db.templateBuilderDao
        val row = { id: Int, template: Int -> TemplateRows().apply { this.id = id; templateId = template } }
        templates.deleteAndUpdateTemplateRows(listOf(row(1, 5), row(2, 6)))
        // The second call drops rows 1 and 2, even row 2 of template 6, so template 5 holds only
        // rows 3 and 4.
        templates.deleteAndUpdateTemplateRows(listOf(row(3, 5), row(4, 5)))
        assertEquals(listOf(3, 4), templates.getTemplateRows(5).map { it.id })
    }

    @Test
    fun exFileInfoUpdateTakesTheIncomingCounters() {
        val files = db.exFileInfoDao
        files.insertOrUpdate(ExFileInfo("a.mp4", 4, 0, 0, 0, false))
        // Same file id 4 again: the stored row takes the incoming counters 2, 9 and 1.
        files.insertOrUpdate(ExFileInfo("a.mp4", 4, 2, 9, 1, true))
        val stored = files.getFileInfoById(4)
        assertEquals(listOf(2, 9, 1), listOf(stored.commentCount, stored.viewedCount, stored.likeCount))
    }

    @Test
    fun pendingForumMessagesCountDownAndDeliveryConfirmsThem() = runBlocking {
        val forum = db.discussDao
        // A server message with id 40 in forum "7".
        forum.upsertComment(DiscussComments(id = 40, commentId = "7", comment = "from the server"))
        // Local pending messages get negative ids, counting down from -1.
        assertEquals(-1, forum.localUpsertComment(DiscussComments(commentId = "7", comment = "a")))
        assertEquals(-2, forum.localUpsertComment(DiscussComments(commentId = "7", comment = "b")))
        assertEquals(listOf(-1, -2), forum.getPendingMessages("7").map { it.id }.sortedDescending())
        // The server's copy of pending message "a" arrives as id 41.
        forum.upsertComment(DiscussComments(id = 41, commentId = "7", comment = "a, fetched meanwhile"))
        // Pending -1 is confirmed as id 41. The last submitted id becomes 41 and only -2 stays
        // pending until deleteNotSyncedComments removes it.
        forum.deliveryComment(41, -1, "2026-12-16")
        assertEquals(41, forum.getLastSubmittedId("7"))
        forum.deleteNotSyncedComments()
        assertEquals(emptyList<Int>(), forum.getPendingMessages("7").map { it.id })
    }

    @Test
    fun pendingCommentsTakeIdsBelowTheSmallestAndOneIsDeliveredOrDeletedById() = runBlocking {
        val comments = db.commentsDao
        // A server comment with id 5 in tile "3".
        comments.upsertComment(Comments(id = 5, commentId = "3"))
        assertEquals(-1, comments.localUpsertComment(Comments(commentId = "3")))
        assertEquals(-2, comments.localUpsertComment(Comments(commentId = "3")))
        // The server copy of pending -1 arrives as id 6. Comment 9 belongs to another tile, "6".
        comments.upsertComment(Comments(id = 6, commentId = "3", content = "the first, fetched meanwhile"))
        comments.upsertComment(Comments(id = 9, commentId = "6"))
        // -1 becomes delivered row 6 with its date. Comment 5 is then deleted by tile and id,
        // leaving -2, 6 and 9.
        comments.deliveryComment(6, -1, "2026-12-16")
        comments.deleteCommentById("3", 5)
        // Raw SQL reads the date column. Rows without a delivery date show an empty string here.
        val rows = db.query("select id, date from Comments order by id", null)
            .use { c -> generateSequence { if (c.moveToNext()) "${c.getInt(0)} ${c.getString(1)}" else null }.toList() }
        assertEquals(listOf("-2 ", "6 2026-12-16", "9 "), rows)
    }
}
