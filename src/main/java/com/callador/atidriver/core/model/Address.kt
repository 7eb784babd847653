/*
 * Holds a postal address as four nullable strings and copies it through Android Parcels.
 * writeToParcel and CREATOR share the order city, line1, postalCode, stateOrProvince.
 */
package com.callador.atidriver.core.model

import android.os.Parcel
import android.os.Parcelable

data class Address(
    val city: String? = null,
    val line1: String? = null,
    val postalCode: String? = null,
    val stateOrProvince: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order must match createFromParcel exactly, since swapping two writes silently swaps
        // those values on read.
        out.writeString(city)
        out.writeString(line1)
        out.writeString(postalCode)
        out.writeString(stateOrProvince)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            override fun createFromParcel(parcel: Parcel): Address {
                return Address(
                    city = parcel.readString(),
                    line1 = parcel.readString(),
                    postalCode = parcel.readString(),
                    stateOrProvince = parcel.readString()
                )
            }

            // Returns an all-null array of the requested size, as the Creator contract expects for
            // typed arrays.
            override fun newArray(size: Int): Array<Address?> {
                return arrayOfNulls(size)
            }
        }
    }
}
