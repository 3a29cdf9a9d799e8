/*
 * Holds one wallet history entry and implements Parcelable by hand so it can pass through a
 * Parcel. writeToParcel writes the fields in a fixed order, and createFromParcel must read them
 * back in that same order.
 */
package org.welvoria.school.mvvm.data.models.local.wallet

import android.os.Parcel
import android.os.Parcelable

 data class WalletHistory(
     var id: Int = 0 ,
     var time: String = "",
     var date: String = "",
     var amount: String = "",
     var state:Boolean = false

 ):Parcelable{
    /**
     * Android finds the factory through the static field named CREATOR, so the companion object
     * must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<WalletHistory> {
        override fun createFromParcel(parcel: Parcel): WalletHistory {
            return WalletHistory(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()!=0
            )
        }

        override fun newArray(size: Int): Array<WalletHistory?> {
            return arrayOfNulls(size)
        }
    }

     override fun describeContents(): Int {
         return 0
     }

     override fun writeToParcel(dest: Parcel, flags: Int) {
         dest.writeInt(id)
         dest.writeString(time)
         dest.writeString(date)
         dest.writeString(amount)
         // The Boolean is written as 1 or 0, and createFromParcel reads any nonzero int back as
         // true.
         dest.writeInt(if(state)1 else 0)
     }
}
