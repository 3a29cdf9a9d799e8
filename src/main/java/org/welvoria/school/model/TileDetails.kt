package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Social counters of a tile (likes, comments) kept for the gallery pages.
 */
@Entity(tableName = "TileDetails")
class TileDetails {
    @PrimaryKey
    var serverId: Int = 0
    var cmCount: Int = 0
    var likeCount: Int = 0
    var isLiked: Boolean = false
}
