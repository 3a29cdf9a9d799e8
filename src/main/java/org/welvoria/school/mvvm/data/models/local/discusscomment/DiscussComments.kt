package org.welvoria.school.mvvm.data.models.local.discusscomment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.ui.fragment.discuss.CommentType

/**
 * Parcel layout is positional. Fields are written and read back in constructor order, so a field
 * added or moved here must change writeToParcel and createFromParcel together.
 */
data class DiscussComments(
    @SerializedName("id") var Id:Int = 0,
    var commentId:String = "",
    @SerializedName("name") var Name:String = "",
    @SerializedName("comment") var Comment:String = "",
    @SerializedName("date") var Date:String = "",
    @SerializedName("pic") var Pic:String = "",
    @SerializedName("own") var Own:Boolean? = false,
    @SerializedName("reply") var Reply:ReplyComments = ReplyComments(),
    @SerializedName("messageType") var commentType: Int = CommentType.TEXT.value,
    @SerializedName("eventData") var eventData:EventData = EventData()
    ): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(Id)
        parcel.writeString(commentId)
        parcel.writeString(Name)
        parcel.writeString(Comment)
        parcel.writeString(Date)
        parcel.writeString(Pic)
        // presence marker followed by the value, so a null Own survives the round trip
        val own = Own
        if (own != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (own) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // Nested objects are written inline with no length or marker. A layout change in
        // ReplyComments or EventData shifts every field read after it.
        Reply.writeToParcel(parcel, 0)
        parcel.writeInt(commentType)
        eventData.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiscussComments> {
        override fun createFromParcel(parcel: Parcel): DiscussComments {
            // Strings are read with !!, so this depends on writeToParcel never writing null. The
            // non-null String properties ensure that.
            return DiscussComments(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                ReplyComments.CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                EventData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DiscussComments?> {
            return arrayOfNulls(size)
        }
    }


}
