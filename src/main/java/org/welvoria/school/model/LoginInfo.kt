/*
 * Stores one login record as a row of the Room table login_info and also implements Parcelable by
 * hand.
 */
package org.welvoria.school.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "login_info")
data class LoginInfo(
    @PrimaryKey var id: Int = 0,
    var mobile: String? = "",
    var status: String? = "",
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(mobile)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginInfo> {
        /**
         * Fields are read back in the same order writeToParcel writes them (id, mobile, status),
         * so changing the order in one method without the other puts values in the wrong
         * properties.
         */
        override fun createFromParcel(parcel: Parcel): LoginInfo {
            return LoginInfo(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<LoginInfo?> {
            return arrayOfNulls(size)
        }
    }
}
