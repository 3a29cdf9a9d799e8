/*
 * Room table BookmarkTiles with a single primary-key column viewEvent, held in Kotlin as server_Id
 * and filled from the JSON key BookmarkId, so duplicate ids collide on that key. It parcels as a
 * single int.
 */
package org.welvoria.school.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

@Entity(tableName = "BookmarkTiles")
data class BookmarkTiles(@PrimaryKey @ColumnInfo(name = "viewEvent") @SerializedName("BookmarkId") var server_Id: Int = 0) : Parcelable {
     /**
      * Reads back the lone int that writeToParcel writes.
      */
     constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(server_Id)  }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BookmarkTiles> {
        override fun createFromParcel(parcel: Parcel): BookmarkTiles {
            return BookmarkTiles(parcel)
        }

        override fun newArray(size: Int): Array<BookmarkTiles?> {
            return arrayOfNulls(size)
        }
    }
}
