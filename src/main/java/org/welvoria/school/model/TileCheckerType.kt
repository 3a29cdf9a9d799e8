/*
 * The gate kinds a TileChecker reports; Free is its default.
 */
package org.welvoria.school.model

enum class TileCheckerType {
    Free,
    Clicked,
    NeedReq,
    NeedPayment
}
