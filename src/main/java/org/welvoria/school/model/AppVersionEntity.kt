package org.welvoria.school.model

/**
 * With no arguments it holds id 0 and version string "0".
 */
data class AppVersionEntity(var id: Int = 0, var appVersion: String = "0")
