/*
 * Room table FavTiles keyed by one column, fullTileId, which maps to server_Id in Kotlin and to
 * the JSON key FavId, so each favourite id can be stored once.
 */
package org.welvoria.school.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "FavTiles")
data class FavTiles(@PrimaryKey @ColumnInfo(name = "fullTileId") @SerializedName("FavId") var server_Id: Int = 0) : Parcelable {
      /**
       * Restores server_Id from the single int that writeToParcel writes; adding a field means
       * changing both sides in the same order.
       */
      constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(server_Id)
    }

    override fun describeContents(): Int {
        return 0
    }

      companion object CREATOR : Parcelable.Creator<FavTiles> {
        override fun createFromParcel(parcel: Parcel): FavTiles {
            return FavTiles(parcel)
        }

        override fun newArray(size: Int): Array<FavTiles?> {
            return arrayOfNulls(size)
        }
    }
}
