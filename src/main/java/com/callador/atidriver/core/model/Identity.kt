/*
 * Bundles an account and a user into one Parcelable value, flattened into a Parcel by handing the
 * Parcel to each part in turn.
 */
package com.callador.atidriver.core.model

import android.os.Parcel
import android.os.Parcelable

data class Identity(
    var account: AccountModel = AccountModel(),
    var user: UserModel = UserModel()
) : Parcelable {
    /**
     * Must read account before user, mirroring writeToParcel; the parts carry no null flags or
     * length markers, so any change of order misaligns every later field.
     */
    constructor(parcel: Parcel) : this(
        AccountModel.CREATOR.createFromParcel(parcel),
        UserModel.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        account.writeToParcel(dest, flags)
        user.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: android.os.Parcelable.Creator<Identity> = object : android.os.Parcelable.Creator<Identity> {
            override fun createFromParcel(source: android.os.Parcel): Identity = Identity(source)
            override fun newArray(size: Int): Array<Identity?> = arrayOfNulls(size)
        }
    }
}
