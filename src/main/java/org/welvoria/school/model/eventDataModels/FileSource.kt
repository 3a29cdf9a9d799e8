package org.welvoria.school.model.eventDataModels

/**
 * Where a file tile's file lives; EXTERNAL is a link outside the app's own files.
 */
enum class FileSource {
    EXTERNAL
}
