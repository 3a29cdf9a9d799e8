package org.welvoria.school.model.signalr

/**
 * One tile's social counts as the TileInfo hub event sends them.
 */
data class SignalTileInfoData(
    var tileId: Int? = null,
    var isLiked: Boolean? = null,
    var likeCount: Int? = null,
    var commentCount: Int? = null,
    var viewedCount: Int? = null,
)
