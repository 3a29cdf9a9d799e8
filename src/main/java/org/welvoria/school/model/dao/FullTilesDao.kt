/*
 * Reads and writes cached content tiles in full_tiles, and the FavTiles and BookmarkTiles tables
 * that join to them by tile id. findAll treats fullTileType != 0 as the visible set, so
 * updatePreRequestIdToZero hides tiles without deleting them. Bulk writes come in two forms:
 * insertsAndUpdates empties full_tiles before inserting, while upsertTiles replaces only rows with
 * matching keys and drops their favorite entries first.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import org.welvoria.school.model.BookmarkTiles
import org.welvoria.school.model.FavTiles
import org.welvoria.school.model.FullTiles

@Dao
interface FullTilesDao {
    @Query("SELECT * FROM full_tiles WHERE fullTileType != 0")
    fun findAll(): MutableList<FullTiles>

    @Query("SELECT * FROM full_tiles WHERE tileId = :id")
    operator fun get(id: Int): FullTiles
    @Query("SELECT * FROM full_tiles WHERE tileId = :id LIMIT 1")
    fun getTileForEdit(id: Int): FullTiles?

    @Query("SELECT * FROM full_tiles WHERE tileId= :serverId")
    fun getTileInfo(serverId: Int):LiveData<FullTiles>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTile(tile: FullTiles)

    /**
     * Yields 1 if the table has any row and 0 if it is empty; Count below gives the actual number
     * of rows.
     */
    @Query("SELECT (CASE WHEN EXISTS (SELECT * FROM full_tiles) THEN 1 ELSE 0 END)")
    fun getCount():Int

    @Query("SELECT COUNT(*) FROM full_tiles")
    fun Count():Int

    @Delete
    fun deleteTile(tile:FullTiles)

    /**
     * Delete matches on the entity's primary key, so the stored row is removed and written again
     * in full within one transaction.
     */
    @Transaction
    fun insertAndUpdate(tile:FullTiles){
        deleteTile(tile)
        insertTile(tile)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTiles(tile:List<FullTiles>)

    @Transaction
    fun insertsAndUpdates(tiles: List<FullTiles>){
        // Afterwards full_tiles holds only the given tiles; favorite and bookmark rows are left as
        // they are.
        deleteAll()
        insertTiles(tiles)
    }

    @Query("DELETE FROM full_tiles WHERE tileId = :id")
    suspend fun deleteTileById(id:Int)

    @Query("DELETE FROM full_tiles")
    fun deleteAll()

    @Query("SELECT * FROM full_tiles WHERE pId = :pId")
    fun findByParentId(pId: Int):MutableList<FullTiles>

    /**
     * The pattern is used as given, so callers add % themselves for a substring match; SQLite LIKE
     * ignores ASCII case.
     */
    @Query("SELECT * FROM full_tiles WHERE title LIKE :q ORDER BY pId ASC")
    suspend fun filter(q:String):MutableList<FullTiles>

    @Query("SELECT * FROM full_tiles WHERE viewEvent LIKE :event")
    suspend fun getTilesByEvent(event:String):MutableList<FullTiles>

    /**
     * For Favorites
     */

    @Query("SELECT * FROM full_tiles INNER JOIN FavTiles WHERE full_tiles.tileId = FavTiles.fullTileId;")
    suspend fun getFavoriteTiles():MutableList<FullTiles>

    /**
     * Joins where viewEvent equals tileId and selects only the full_tiles columns, so bookmark
     * columns cannot clash with tile ones.
     */
    @Query("SELECT full_tiles.* FROM full_tiles INNER JOIN BookmarkTiles WHERE full_tiles.tileId = BookmarkTiles.viewEvent;")
    fun getBookmarkTiles():MutableList<FullTiles>

    /**
     * Matches any viewEvent that contains the id as text anywhere, so id 12 also matches a
     * viewEvent of 112.
     */
    @Query("SELECT * FROM BookmarkTiles WHERE viewEvent LIKE '%' || :bookTileID || '%'")
    suspend fun getBookmarkByID(bookTileID:Int):BookmarkTiles

    @Query("SELECT * FROM FavTiles")
    fun getFavoriteIDs():MutableList<FavTiles?>

    @Query("DELETE FROM FavTiles WHERE fullTileId = :id")
    fun deleteExpectShortcut(id:Int)

    /**
     * Changes only the social columns of the tile whose tileId equals serverId; nothing changes if
     * no tile matches.
     */
    @Query("UPDATE full_tiles SET fullTileIsLiked = :liked, likeCount = :likeCount, commentCount = :cmCount, viewCount = :viewCount WHERE tileId = :serverId")
    fun updateTileSocialInfo(liked: Boolean,likeCount: Int,cmCount: Int,viewCount:Int,serverId: Int)
    @Update
    fun updateTile(tile: FullTiles)

    @Query("UPDATE full_tiles SET fullTileIsLiked = :liked ,likeCount = :likeCount WHERE tileId = :serverId")
    fun updateLikeInfo(liked: Boolean,likeCount: Int,serverId: Int)

    /**
     * Setting fullTileType to 0 takes these tiles out of findAll.
     */
    @Query("UPDATE full_tiles SET fullTileType = 0, addedToBook= 0 , updatedAt=0 WHERE tileId IN (:ids)")
    fun updatePreRequestIdToZero(ids:MutableList<Int>)

    @Query("UPDATE full_tiles SET fullTilePrice = 0 WHERE tileId IN (:ids)")
    fun updatePriceToZero(ids:MutableList<Int>)

    @Query("DELETE FROM FavTiles")
    fun deleteAllFavoriteTiles()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllFavorites(favorites:MutableList<FavTiles>)

    /**
     * For Bookmarks
     * */

     @Query("SELECT * FROM BookmarkTiles")
     suspend fun getAllBooks():MutableList<BookmarkTiles>

     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insertBookmark(bookmark:BookmarkTiles)

     @Insert(onConflict = OnConflictStrategy.REPLACE)
     suspend fun insertAllBookmarks(bookmarks:MutableList<BookmarkTiles>)

     @Delete
     suspend fun deleteBookmark(bookmark:BookmarkTiles)

     @Query("DELETE FROM BookmarkTiles")
     suspend fun deleteAllBookmarks()

    /**
     * Removes each incoming tile's favorite entry, matching serverId to fullTileId, before the
     * tiles are replaced.
     */
    @Transaction
    fun upsertTiles(tiles: List<FullTiles>){
        for (tile in tiles){
            deleteExpectShortcut(tile!!.serverId)
        }
        // REPLACE overwrites rows that share a primary key and keeps all other tiles.
        insertTiles(tiles)
    }

}
