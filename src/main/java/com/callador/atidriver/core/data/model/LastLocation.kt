/*
 * Holds a coordinate pair with an optional address and moves it through Android Parcels.
 * writeToParcel and CREATOR share one layout: a presence flag, the address if present, then lat,
 * then lng.
 */
package com.callador.atidriver.core.data.model

import android.os.Parcel
import android.os.Parcelable

data class LastLocation(
    val address: Address? = null,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
) : Parcelable {
    /**
     * A 0.0 on either axis counts as unset, so a point on the equator or prime meridian is
     * rejected. For example, lat 51.5 with lng 0.0 returns false.
     */
    fun isValid(): Boolean {
        return lat != 0.0 && lng != 0.0 && lat in -90.0..90.0 && lng in -180.0..180.0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A leading int flag of 0 or 1 tells the reader whether address bytes follow before the
        // doubles.
        if (address == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            address.writeToParcel(out, flags)
        }
        out.writeDouble(lat)
        out.writeDouble(lng)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LastLocation> = object : Parcelable.Creator<LastLocation> {
            override fun createFromParcel(parcel: Parcel): LastLocation {
                // Arguments are evaluated in source order, so the flag is read before lat and lng,
                // matching the write order.
                return LastLocation(
                    address = if (parcel.readInt() == 0) null else Address.CREATOR.createFromParcel(parcel),
                    lat = parcel.readDouble(),
                    lng = parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<LastLocation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
