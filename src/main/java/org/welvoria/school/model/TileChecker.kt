package org.welvoria.school.model

/**
 * What tileStatus found for a tile: the gate type, the prerequisite tile id and the message shown.
 */
class TileChecker {
    var type: TileCheckerType = TileCheckerType.Free
    var perReqId: Int = 0
    var msg: String = ""
}
