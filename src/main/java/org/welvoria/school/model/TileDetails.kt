package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Social counters of a tile (likes, comments) kept for the gallery pages.
 */
@Entity(tableName = "TileDetails")
class TileDetails {
    @PrimaryKey
    var serverId: Int = 0
    @SerializedName("CmCount") var cmCount: Int = 0
    @SerializedName("LikeCnt") var likeCount: Int = 0
    @SerializedName("Liked") var isLiked: Boolean = false
}
