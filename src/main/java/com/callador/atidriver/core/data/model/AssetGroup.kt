/*
 * Wraps a single non-null group name and carries it through a Parcel.
 */
package com.callador.atidriver.core.data.model

import android.os.Parcel
import android.os.Parcelable

data class AssetGroup(val name: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, parcelFlags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssetGroup> {
        override fun createFromParcel(parcel: Parcel): AssetGroup {
            // The !! asserts non-null, matching writeToParcel, which writes the non-null name.
            return AssetGroup(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AssetGroup?> {
            return arrayOfNulls(size)
        }
    }

}
