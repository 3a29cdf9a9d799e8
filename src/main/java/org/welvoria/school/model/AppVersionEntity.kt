/*
 * Room row that stores an app version string, keyed by id.
 */
package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AppVersionEntity(@PrimaryKey var id: Int = 0, var appVersion: String = "0")
