/*
 * Caches per-file social counters (comments, views, likes and the liked flag) in the ExFileInfo
 * table, found by link or by tile id. insertOrUpdate runs in one transaction and chooses between a
 * full REPLACE insert and an update of the counter columns only.
 */
package org.welvoria.school.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.welvoria.school.model.exfile.ExFileInfo

@Dao
interface ExFileInfoDao {
    /**
     * The LiveData emits null while no row has this link and emits again whenever the table
     * changes.
     */
    @Query("SELECT * FROM ExFileInfo WHERE fileLink=:link LIMIT 1")
    fun findFileInfo(link: String): LiveData<ExFileInfo?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertExFileInfo(exFileInfo: ExFileInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun updateExFileInfo(exFileInfo: ExFileInfo)

    /**
     * Only the four counter columns change, so other stored fields keep their values, and a tileId
     * with no row changes nothing.
     */
    @Query("UPDATE ExFileInfo SET commentCount = :commentCount, viewedCount = :viewedCount, likeCount = :likeCount, isLiked = :isLiked WHERE tileId = :fileId")
    fun updateExFileInfo(fileId: Int,commentCount:Int,viewedCount:Int,likeCount:Int,isLiked: Boolean)

    @Transaction
    fun insertOrUpdate(exFileInfo: ExFileInfo){
        // Whether a row exists is decided by fileLink, not by tileId.
        val chk = checkFileInfoExist(exFileInfo.fileLink)
        if (chk !=null){
            // The row is keyed by the incoming tileId. Any null incoming counter throws here.
            updateExFileInfo(exFileInfo.tileId!!,exFileInfo.commentCount!!,exFileInfo.viewedCount!!,exFileInfo.likeCount!!,exFileInfo.isLiked!!)
        }else{
            insertExFileInfo(exFileInfo)
        }
    }

    @Query("SELECT * FROM ExFileInfo WHERE fileLink=:link LIMIT 1")
    fun checkFileInfoExist(link: String): ExFileInfo?

    @Query("SELECT * FROM ExFileInfo WHERE tileId=:id LIMIT 1")
    fun getFileInfoById(id: Int): ExFileInfo
}
