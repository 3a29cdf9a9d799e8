/*
 * Position modes whose value string is exactly each constant's name.
 */
package org.welvoria.school.model.themeBuilder

enum class PositionMode(val value: String) {
    Linear("Linear"),
    Absolute("Absolute")
}
