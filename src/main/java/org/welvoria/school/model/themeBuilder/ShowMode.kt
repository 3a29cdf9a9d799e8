/*
 * Show modes with string values identical to their constant names.
 */
package org.welvoria.school.model.themeBuilder

enum class ShowMode(val value: String) {
    Const("Const"),
    Resize("Resize")
}
