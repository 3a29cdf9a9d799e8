package org.welvoria.school.model

/**
 * Load state of a template tile; null means loaded.
 */
enum class TileStatus {
    LOADING,
    FAILURE
}
