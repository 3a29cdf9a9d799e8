/*
 * Scroll directions; value spells each constant's name as a plain string.
 */
package org.welvoria.school.model.themeBuilder

enum class ScrollMode(val value: String) {
    Horizontal("Horizontal"),
    Vertical("Vertical")
}
