/*
 * Three message levels, SUCCESS, WARNING and DANGER, with no attached values.
 */
package org.welvoria.school.model.enums

enum class MessageType {
    SUCCESS,
    WARNING,
    DANGER
}
