/*
 * Holds a mutable position whose coordinates and address may each be null, and flattens it to a
 * Parcel field by field behind presence flags, in the fixed order lat, lng, address.
 */
package com.callador.atidriver.core.model

/**
 * Defaults are 0.0 and a new Address rather than null, so a default-built Location writes three
 * present flags.
 */
data class Location(var lat: Double? = 0.0, var lng: Double? = 0.0, var address: Address? = Address()) : android.os.Parcelable {
    // Each value is preceded by a presence flag: 0 for null, 1 when the value follows
    constructor(parcel: android.os.Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() == 0) null else parcel.readDouble(),
        if (parcel.readInt() != 0) Address.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        if (lat == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(lat!!)
        }
        if (lng == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(lng!!)
        }
        // A null address writes only its 0 flag, so the reader skips Address.CREATOR and the
        // Parcel position stays aligned for whatever follows.
        if (address == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            address?.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<Location> = object : android.os.Parcelable.Creator<Location> {
            override fun createFromParcel(source: android.os.Parcel): Location {

                return Location(source)
            }

            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }
    }
}
