/*
 * Room row of table AccessGroups that Gson also fills from the JSON keys id, title and parentId,
 * and that can pass between Android components as a Parcelable. The selected column holds an Int
 * flag.
 */
package org.welvoria.school.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(tableName = "AccessGroups")
data class AccessGroups(@PrimaryKey @Expose(
    serialize = false,
    deserialize = false
) @SerializedName("id") var accessId: Int = 0, @SerializedName("title") var title: String = "", @SerializedName(
        "parentId") var parentId: Int = 0, @Expose(serialize = false, deserialize = false) @ColumnInfo(name = "selected") var isSelected: Int = 0) : Parcelable {
    /**
     * Reads the four fields in the order writeToParcel writes them; title is written from a
     * non-null String, so the !! holds for parcels made here.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(accessId)
        parcel.writeString(title)
        parcel.writeInt(parentId)
        parcel.writeInt(isSelected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccessGroups> {
        override fun createFromParcel(parcel: Parcel): AccessGroups {
            return AccessGroups(parcel)
        }

        override fun newArray(size: Int): Array<AccessGroups?> {
            return arrayOfNulls(size)
        }
    }
}
