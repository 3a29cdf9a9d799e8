package org.welvoria.school.mvvm.data.models.local.commnet

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A tile's comment. commentId is the tile it belongs to (column cId). messageStatus: 1 confirmed
 * by the server, 3 waiting to be sent, 0 a system row.
 */
@Entity(tableName = "Comments")
data class Comments(
    @PrimaryKey var id: Int = 0,
    @ColumnInfo(name = "cId") var commentId: String = "",
    var userAuthor: String = "",
    var content: String = "",
    var isMyMessage: Boolean = false,
    var parentId: String = "",
    var date: String = "",
    var messageStatus: Int = 1,
    var serverId: Int = 0
)
