package org.welvoria.school.model.enums

/**
 * The "type" of a file tile's eventData; matched by constant name, so the names stay lower case.
 */
enum class EventDataContentType {
    video,
    audio,
    pdf
}
