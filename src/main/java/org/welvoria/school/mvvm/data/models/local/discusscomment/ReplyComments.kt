/*
 * Carries the id and text of the comment being replied to. DiscussComments embeds it under the
 * reply_ column prefix, reads it with JSON keys id and txt, and parcels it inline.
 */
package org.welvoria.school.mvvm.data.models.local.discusscomment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ReplyComments(@SerializedName("id") var id:Int = 0,
                         @SerializedName("txt") var txt:String = "" ): Parcelable {

    /**
     * The order id then txt must match createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(txt)
        
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ReplyComments> {
        override fun createFromParcel(parcel: Parcel): ReplyComments {
            return ReplyComments(
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ReplyComments?> {
            return arrayOfNulls(size)
        }
    }


}
