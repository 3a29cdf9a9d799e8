package org.welvoria.school.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The signed-in user's profile, kept as the single row of ProfileTable.
 */
@Entity(tableName = "ProfileTable")
data class Profile(
    var fname: String = "",
    var lname: String = "",
    var pic: String? = "",
    var score: Int = 0,
    @PrimaryKey var id: Int = 1
)
