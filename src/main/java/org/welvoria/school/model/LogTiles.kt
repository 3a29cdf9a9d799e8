package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A usage log entry of a tile: what happened (type) and where (LogPosition's value). One click row
 * per tile is kept, which is what tileStatus reads to open prerequisite gates.
 */
@Entity(tableName = "LogTiles")
class LogTiles {
    @PrimaryKey
    var tileId: Int = 0
    var type: String = ""
    var logPosition: Int = 0
}
