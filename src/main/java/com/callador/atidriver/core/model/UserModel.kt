/*
 * Holds a user's profile and audit strings, all optional, copies them through a Parcel in
 * declaration order and builds a display name from the first and last names.
 */
package com.callador.atidriver.core.model

import android.os.Parcel
import android.os.Parcelable

data class UserModel(
    var createdBy: String? = null,
    var dateCreated: String? = null,
    var email: String? = null,
    var firstName: String? = null,
    var id: String? = null,
    var lastName: String? = null,
    var lastUpdated: String? = null,
    var phone: String? = null,
    var updatedBy: String? = null,
    var username: String? = null
) : Parcelable {
    /**
     * The ten reads match writeToParcel's ten writes one for one, so adding a field means adding
     * it at the same position in both.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(createdBy)
        parcel.writeString(dateCreated)
        parcel.writeString(email)
        parcel.writeString(firstName)
        parcel.writeString(id)
        parcel.writeString(lastName)
        parcel.writeString(lastUpdated)
        parcel.writeString(phone)
        parcel.writeString(updatedBy)
        parcel.writeString(username)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Skips a part that is null, empty or only whitespace, but appends the untrimmed value: first
     * "Ann" and last "Lee" give "Ann Lee", first null with last "Lee" gives " Lee" with a leading
     * space, and both blank give an empty string.
     */
    fun getUserFullName(): String
    {
        val nameBuilder = StringBuilder()

        if (!firstName?.trim().isNullOrEmpty()) {
            nameBuilder.append(firstName)
        }
        if (!lastName?.trim().isNullOrEmpty())
        {
            nameBuilder.append(" $lastName")
        }

        return nameBuilder.toString();
    }

    companion object CREATOR : Parcelable.Creator<UserModel> {
        override fun createFromParcel(parcel: Parcel): UserModel {
            return UserModel(parcel)
        }

        override fun newArray(size: Int): Array<UserModel?> {
            return arrayOfNulls(size)
        }
    }
}
