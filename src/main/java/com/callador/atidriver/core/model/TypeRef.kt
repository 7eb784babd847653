/*
 * Holds five optional strings (a type code, equipment type, high and low state labels and a signal
 * assignment) and copies them through a Parcel in declaration order.
 */
package com.callador.atidriver.core.model

data class TypeRef(
    val code: String? = null,
    val equipmentType: String? = null,
    val highStateLabel: String? = null,
    val lowStateLabel: String? = null,
    val signalAssignment: String? = null
) : android.os.Parcelable {
    /**
     * Reads the five strings in the exact order writeToParcel writes them; readString returns null
     * for a string written as null, so nulls survive the round trip.
     */
    constructor(parcel: android.os.Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(equipmentType)
        dest.writeString(highStateLabel)
        dest.writeString(lowStateLabel)
        dest.writeString(signalAssignment)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<TypeRef> = object : android.os.Parcelable.Creator<TypeRef> {
            override fun createFromParcel(source: android.os.Parcel): TypeRef {

                return TypeRef(source)
            }

            override fun newArray(size: Int): Array<TypeRef?> = arrayOfNulls(size)
        }
    }
}
