/*
 * Holds the app's look and coin settings as one Room row in the Settings table, filled from JSON
 * by Gson and marked Serializable. Each property carries @Expose and a @SerializedName that gives
 * its JSON key.
 */
package org.welvoria.school.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

@Entity(tableName = "Settings")
class Settings : Serializable {
    @Expose
    @SerializedName("shBookIcon")
    var showBookIcon: Boolean = false


    @Expose
    @SerializedName("shMessageIcon")
    var showMessageIcon: Boolean = false

    @Expose
    @SerializedName("shSearchIcon")
    var showSearchIcon: Boolean = false


    /**
     * AppDetailsDao reads and deletes only the row with id 1, so a Settings object stored under
     * any other id is never returned by getSettings.
     */
    @Expose
    @SerializedName("id")
    @PrimaryKey
    var id: Int = 0

    @Expose
    @SerializedName("firstPageBgImg")
    var firstPageBgImg: String? = ""

    @Expose
    @SerializedName("menuBgColor")
    var menuBgColor: String? = ""

    @Expose
    @SerializedName("menuFontColor")
    var menuFontColor: String? = ""

    @Expose
    @SerializedName("menuFooterBgColor")
    var menuFooterBgColor: String? = ""

    @Expose
    @SerializedName("barColor")
    var barColor: String? = ""

    /**
     * The JSON key fontBarColor lands in toolbarFontColor, so searching the code for the key will
     * not find this property.
     */
    @Expose
    @SerializedName("fontBarColor")
    var toolbarFontColor: String? = ""

    @Expose
    @SerializedName("coinName")
    var coinName: String? = ""

    @Expose
    @SerializedName("scoreEquivalent")
    var scoreEquivalent: Int? = 0

    /**
     * The JSON key coinEquivalent is stored as scorePlusValue, not as a property named after the
     * key.
     */
    @Expose
    @SerializedName("coinEquivalent")
    var scorePlusValue: Int? = 0

    @Expose
    @SerializedName("inviteText")
    var inviteText: String? = ""
}
