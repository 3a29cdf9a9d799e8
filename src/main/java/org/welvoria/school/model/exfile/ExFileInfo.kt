package org.welvoria.school.model.exfile

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Social counters of an external file (a file tile's link), from the hub's ExFileInfo event.
 */
@Entity(tableName = "ExFileInfo")
data class ExFileInfo(
    @PrimaryKey var fileLink: String = "",
    var tileId: Int? = 0,
    var commentCount: Int? = 0,
    var viewedCount: Int? = 0,
    var likeCount: Int? = 0,
    var isLiked: Boolean? = false
)
