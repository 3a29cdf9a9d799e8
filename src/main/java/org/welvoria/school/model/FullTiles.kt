package org.welvoria.school.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A tile of the base data, as the downloaded tile files hold it (Gson, by property name) and as
 * FullTilesDao stores it in full_tiles. Several columns keep the names the DAO's queries use. The
 * row key is id, not the tile's serverId: a shortcut row takes its target's serverId and keeps
 * its own row.
 */
@Entity(tableName = "full_tiles")
class FullTiles {
    @PrimaryKey
    var id: Int = 0
    @ColumnInfo(name = "tileId")
    var serverId: Int = 0
    @ColumnInfo(name = "pId")
    var parentId: Int = 0
    var order: Int = 0
    var title: String = ""
    var description: String? = ""
    var tags: String? = ""
    var coverUrl: String = ""
    var coverJson: String? = ""
    var tileImageWidth: Int = 0
    var tileImageHeight: Int = 0
    var percentWidth: String = "100"
    var backgroundImage: String? = ""
    var beforeVideo: String? = ""
    var barColor: String? = ""
    var barFontColor: String? = ""
    var priceActive: Boolean = false
    @ColumnInfo(name = "viewEvent")
    var event: String = ""
    var eventData: String = ""
    @ColumnInfo(name = "fullTileType")
    var preReqId: Int = 0
    @ColumnInfo(name = "fullTileIsLiked")
    var liked: Boolean = false
    var comments: Boolean = false
    var likeCount: Int = 0
    var share: String? = ""
    @ColumnInfo(name = "commentCount")
    var cmCount: Int = 0
    var viewCount: Int = 0
    @ColumnInfo(name = "fullTilePrice")
    var price: Long = 0
    var addedToBook: Int = 0
    var updatedAt: Long = 0
}
