/*
 * Two exam kinds, EXAM and PRACTICE, with no extra data attached.
 */
package org.welvoria.school.model.enums

enum class ExamType {
    EXAM,
    PRACTICE
}
