/*
 * Records a member connected to a forum as a Room row that can also travel in a Parcel. The key is
 * connectionId plus the forumId column, so one connection present in two forums gives two rows,
 * and Id plays no part in the key.
 */
package org.welvoria.school.mvvm.data.models.local.discusscomment

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * forumId is stored in the column commentId, the forum the member is online in.
 */
@Entity(tableName = "OnlineMembers", primaryKeys = ["connectionId", "commentId"])
data class OnlineMembers(
    var Id:Int = 0,
    var connectionId:String = "",
    var lastName:String = "",
    @ColumnInfo(name = "commentId") var forumId:String = "",
    var pic:String = "",
    ): Parcelable {

    /**
     * Fields are written in constructor order, which createFromParcel follows, so a new field must
     * be added at the same place in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(Id)
        parcel.writeString(connectionId)
        parcel.writeString(lastName)
        parcel.writeString(forumId)
        parcel.writeString(pic)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnlineMembers> {
        override fun createFromParcel(parcel: Parcel): OnlineMembers {
            return OnlineMembers(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OnlineMembers?> {
            return arrayOfNulls(size)
        }
    }


}
