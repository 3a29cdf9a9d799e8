package org.welvoria.school.model

import java.io.Serializable

/**
 * A tile as the screens use it, filled from FullTiles (fullTileToTAM, getChild, initConvertTiles)
 * or from Gson. The one-argument form carries only eventData (a drawer link opened as a web page).
 * Serializable, since it travels in fragment bundles under "tileData" and "itemEvent".
 */
class TileAdapterModel(var eventData: String = "") : Serializable {
    var id: Int = 0
    var serverId: Int = 0
    var tileId: Int? = null
    var parentId: Int = 0
    var order: Int = 0
    var title: String = ""
    var description: String? = ""
    var tags: String? = ""
    var coverUrl: String = ""
    var coverJson: String? = ""
    var tileImageWidth: Int = 0
    var tileImageHeight: Int = 0
    var percentWidth: Int = 0
    var backgroundImage: String? = ""
    var beforeVideo: String? = ""
    var barColor: String? = ""
    var toolbarFontColor: String? = ""
    var price: Long = 0
    var priceActive: Boolean = false
    var event: String = ""
    var preReqId: Int = 0
    var liked: Boolean = false
    var comments: Boolean = false
    var likeCount: Int = 0
    var share: String? = ""
    var cmCount: Int = 0
    var viewCount: Int = 0
    var clicked: Boolean = false
    var childs: ArrayList<TileAdapterModel>? = ArrayList()
    var tileStatus: TileStatus? = null
}
