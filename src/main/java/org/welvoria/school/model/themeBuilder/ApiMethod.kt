package org.welvoria.school.model.themeBuilder

/**
 * A template api's method, compared by name; only Get is sent.
 */
enum class ApiMethod {
    Get
}
