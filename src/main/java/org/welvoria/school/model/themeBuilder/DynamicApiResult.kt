package org.welvoria.school.model.themeBuilder

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * The stored answer of a template or rate api, keyed by the api address plus the tile's server
 * id; optionData holds the answers by that same key.
 */
@Entity(tableName = "DynamicApiResult")
class DynamicApiResult {
    @PrimaryKey
    var apiAddress: String = ""

    var result: String? = null

    @Ignore
    var optionData: MutableMap<String, String?> = HashMap()

    /**
     * True when other holds a result this one does not.
     */
    fun isChanged(other: DynamicApiResult?): Boolean {
        return other != null && (other.apiAddress != apiAddress || other.result != result || other.optionData != optionData)
    }
}
