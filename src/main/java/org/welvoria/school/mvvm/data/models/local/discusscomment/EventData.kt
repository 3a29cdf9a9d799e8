/*
 * Describes the file attached to a comment, embedded in a DiscussComments row and parceled inside
 * it. JSON key fileName maps to serverFileName and title maps to localPath, while
 * DiscussComments.fileName reads localPath, so the two fileName names point at different values.
 */
package org.welvoria.school.mvvm.data.models.local.discusscomment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventData(
    @SerializedName("fileId") var id:Int = 0,
    @SerializedName("title") var localPath:String = "",
    @SerializedName("fileName") var serverFileName:String = ""
,

): Parcelable {

    /**
     * Writes id, localPath and serverFileName in that order, the order createFromParcel reads them
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(localPath)
        parcel.writeString(serverFileName)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventData> {
        override fun createFromParcel(parcel: Parcel): EventData {
            return EventData(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<EventData?> {
            return arrayOfNulls(size)
        }
    }


}
