/*
 * Alignment options whose value string is identical to each constant's name.
 */
package org.welvoria.school.model.themeBuilder

enum class Align(val value: String) {
    Right("Right"),
    Left("Left"),
    Center("Center")
}
