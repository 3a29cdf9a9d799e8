package org.welvoria.school.model

/**
 * What a usage log records; the value is what the log sends.
 */
enum class LogType(val value: Int) {
    Open(1),
    Close(2),
    Action(3)
}
