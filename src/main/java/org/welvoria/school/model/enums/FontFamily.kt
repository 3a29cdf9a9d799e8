package org.welvoria.school.model.enums

/**
 * Each value is the font name a template child carries in fontFamily.
 */
enum class FontFamily(val value: String) {
    Default("Default"),
    DN("DN"),
    DN_BOLD("DN_BOLD"),
    SANS("SANS"),
    SANS_BOLD("SANS_BOLD")
}
