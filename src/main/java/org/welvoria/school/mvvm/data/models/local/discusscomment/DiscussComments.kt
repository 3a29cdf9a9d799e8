/*
 * Holds one discussion comment as a Room row, a Gson-mapped JSON object and a Parcelable at once.
 * The reply and the attached file are embedded objects whose columns sit in the same row, and each
 * parcels itself inside writeToParcel. The order of writes there must match the order of reads in
 * createFromParcel. Properties declared in the class body take no part in the data class equals,
 * hashCode or copy.
 */
package org.welvoria.school.mvvm.data.models.local.discusscomment

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import org.welvoria.school.mvvm.ui.fragment.discuss.CommentType

/**
 * With prefix reply_, the reply's columns become reply_id and reply_txt, and eventData's become
 * event_id, event_localPath and event_serverFileName.
 */
@Entity(tableName = "DiscussComments")
data class DiscussComments(
    @PrimaryKey @SerializedName("id") var id:Int = 0,
    var commentId:String = "",
    @SerializedName("name") var name:String = "",
    @SerializedName("comment") var comment:String = "",
    @SerializedName("date") var date:String = "",
    @SerializedName("pic") var pic:String = "",
    @SerializedName("own") var own:Boolean? = false,
    @Embedded(prefix = "reply_") @SerializedName("reply") var reply:ReplyComments? = ReplyComments(),
    @SerializedName("messageType") var commentType: Int = CommentType.TEXT.value,
    @Embedded(prefix = "event_") @SerializedName("eventData") var eventData:EventData = EventData()
    ): Parcelable {

    /** 1 once the server holds the row; rows stored by localUpsertComment wait at 0 until delivered. */
    @ColumnInfo(name = "sendOnServerSuccess") @JvmField var isSent: Int = 1

    /**
     * userId is a Room column declared in the body and is not parceled, so a copy rebuilt from a
     * Parcel has userId 0 and isSent 1.
     */
    var userId: Int = 0

    /** The picked file's name and the uploaded file's server name live in eventData. */
    var fileName: String?
        get() = eventData.localPath
        set(value) { eventData.localPath = value ?: "" }

    /**
     * Unlike fileName, whose setter turns null into "" so a cleared fileName reads back as "",
     * this property is non-null and writes straight through.
     */
    var serverFileName: String
        get() = eventData.serverFileName
        set(value) { eventData.serverFileName = value }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(commentId)
        parcel.writeString(name)
        parcel.writeString(comment)
        parcel.writeString(date)
        parcel.writeString(pic)
        // presence marker followed by the value, so a null Own survives the round trip
        val own = this.own
        if (own != null) {
            parcel.writeInt(1)
            // For example, true writes 1 then 1, false writes 1 then 0, and null writes only 0.
            parcel.writeInt(if (own) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        (reply ?: ReplyComments()).writeToParcel(parcel, 0)
        parcel.writeInt(commentType)
        eventData.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android uses to rebuild
     * this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DiscussComments> {
        override fun createFromParcel(parcel: Parcel): DiscussComments {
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
