/*
 * Carries a ThemeEventData object plus four scalar fields between Android components by writing
 * them into a Parcel and reading them back. writeToParcel and the CREATOR's createFromParcel must
 * agree exactly on field order and types.
 */
package org.welvoria.school.model.themeBuilder

import android.os.Parcel
import android.os.Parcelable

data class TemplateData(
    var themeEventData: ThemeEventData,
    var templateApi: String,
    var serverId: Int,
    var parentTileTitle: String,
    var templateNoDataCover: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<TemplateData> {
        /**
         * Reads fields in the same order writeToParcel wrote them: serializable, string, int,
         * string, string. The !! assertions hold because each string was written from a non-null
         * property.
         */
        override fun createFromParcel(parcel: Parcel): TemplateData {
            return TemplateData(
                parcel.readSerializable() as ThemeEventData,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TemplateData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written with Java serialization, so ThemeEventData must be Serializable for this call
        // and the cast on read to succeed.
        parcel.writeSerializable(themeEventData)
        parcel.writeString(templateApi)
        parcel.writeInt(serverId)
        parcel.writeString(parentTileTitle)
        parcel.writeString(templateNoDataCover)
    }
}
