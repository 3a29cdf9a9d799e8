package org.welvoria.school.model.eventBus

import org.welvoria.school.model.TileAdapterModel

/**
 * A tile action for MainActivity.eventOnClick: the event name, the tile and an optional extra
 * (a file name, a login step...), "" when there is none.
 */
class Event(val message: String, val item: TileAdapterModel = TileAdapterModel(), val contents: String? = "") {
    constructor(message: String, contents: String?) : this(message, TileAdapterModel(), contents)
}
