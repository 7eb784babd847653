/*
 * Holds a postal address as four optional text parts, joins them into one display line, and passes
 * the value between Android components through a Parcel.
 */
package com.callador.atidriver.core.data.model

import android.os.Parcel
import android.os.Parcelable

data class Address(
        val city: String? = null,
        val line1: String? = null,
        val postalCode: String? = null,
        val stateOrProvince: String? = null) : Parcelable {

    /**
     * Joins the non-empty parts in the order line1, city, stateOrProvince, postalCode with ", "
     * between them; e.g. line1 "1 Main St", city null, stateOrProvince "CA", postalCode "" gives
     * "1 Main St, CA", and all parts empty gives "".
     */
    fun fetchAddress(): String {
        val sb = StringBuilder()
        if (!line1.isNullOrEmpty()) {
            sb.append(line1)
        }
        if (!city.isNullOrEmpty()) {
            // A comma goes in only after non-blank text, so a whitespace-only line1 adds no
            // separator and is trimmed away at the end.
            if (sb.trim().isNotEmpty()) {
                sb.append(", ")
            }
            sb.append(city)
        }
        if (!stateOrProvince.isNullOrEmpty()) {
            if (sb.trim().isNotEmpty()) {
                sb.append(", ")
            }
            sb.append(stateOrProvince)
        }
        if (!postalCode.isNullOrEmpty()) {
            if (sb.trim().isNotEmpty()) {
                sb.append(", ")
            }
            sb.append(postalCode)
        }
        return sb.toString().trim()
    }

    /**
     * Write order must match the constructor argument order read back in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, parcelFlags: Int) {
        parcel.writeString(city)
        parcel.writeString(line1)
        parcel.writeString(postalCode)
        parcel.writeString(stateOrProvince)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
