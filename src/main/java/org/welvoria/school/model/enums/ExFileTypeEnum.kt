/*
 * Each code is held in value, not the ordinal: AUDIO has ordinal 0 but value 1.
 */
package org.welvoria.school.model.enums

enum class ExFileTypeEnum(val value: Int) {
    AUDIO(1),
    VIDEO(2),
    PDF(3),
    NOTHING(0)
}
