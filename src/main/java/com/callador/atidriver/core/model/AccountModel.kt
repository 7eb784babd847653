/*
 * Carries an account's twelve nullable string fields and copies them through Android Parcels.
 * writeToParcel writes each field in declaration order, and CREATOR reads them back in that same
 * order, because a Parcel stores no field names. Reordering either side without the other shifts
 * every later value into the wrong property. Every field, including the dates and loginEnabled,
 * stays a raw string.
 */
package com.callador.atidriver.core.model

import android.os.Parcel
import android.os.Parcelable

data class AccountModel(
    var createdBy: String? = null,
    var dateCreated: String? = null,
    var description: String? = null,
    var id: String? = null,
    var lastUpdated: String? = null,
    var loginEnabled: String? = null,
    var name: String? = null,
    var status: String? = null,
    var type: String? = null,
    var updatedBy: String? = null,
    var brandName: String? = null,
    var brandCode: String? = null
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeString accepts null, so absent fields come back as null after the round trip.
        out.writeString(createdBy)
        out.writeString(dateCreated)
        out.writeString(description)
        out.writeString(id)
        out.writeString(lastUpdated)
        out.writeString(loginEnabled)
        out.writeString(name)
        out.writeString(status)
        out.writeString(type)
        out.writeString(updatedBy)
        out.writeString(brandName)
        out.writeString(brandCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountModel> = object : Parcelable.Creator<AccountModel> {
            override fun createFromParcel(parcel: Parcel): AccountModel {
                // Named arguments run in source order, and that order is what pairs each
                // readString with its matching write.
                return AccountModel(
                    createdBy = parcel.readString(),
                    dateCreated = parcel.readString(),
                    description = parcel.readString(),
                    id = parcel.readString(),
                    lastUpdated = parcel.readString(),
                    loginEnabled = parcel.readString(),
                    name = parcel.readString(),
                    status = parcel.readString(),
                    type = parcel.readString(),
                    updatedBy = parcel.readString(),
                    brandName = parcel.readString(),
                    brandCode = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<AccountModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
