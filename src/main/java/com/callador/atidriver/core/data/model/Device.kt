/*
 * Pairs an optional device serial number with an optional id and carries both through a Parcel.
 */
package com.callador.atidriver.core.data.model

import android.os.Parcel
import android.os.Parcelable

data class Device(
    val serialNumber: String? = null,
    val id: String? = null
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, parcelFlags: Int) {
    parcel.writeString(serialNumber)
    parcel.writeString(id)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Device> {
    override fun createFromParcel(parcel: Parcel): Device {
      // Reads serialNumber then id, the order writeToParcel writes them; changing either side
      // would swap the two values.
      return Device(parcel.readString(), parcel.readString())
    }

    override fun newArray(size: Int): Array<Device?> {
      return arrayOfNulls(size)
    }
  }

}
