/*
 * Describes one asset: active flag, identity text, model year, and an optional device, last
 * location, group and group name, carried between components as a Parcel. writeToParcel and
 * createFromParcel must keep the same field order. Each nullable nested object is preceded by an
 * int marker, 0 for null and 1 for present, followed by that object's own fields. AssetListModel
 * holds a list of these.
 */
package com.callador.atidriver.core.data.model

import android.os.Parcel
import android.os.Parcelable

data class AssetContent(
        val active: Boolean = false,
        val device: Device? = null,
        val id: String? = null,
        val make: String? = null,
        val model: String? = null,
        val name: String? = null,
        val vin: String? = null,
        val year: Int = 0,
        var lastLocation: LastLocation? = null,
        var assetGroupName: String? = null,
        var assetGroup: AssetGroup? = null,
        var locationLastReported: String? = null) : Parcelable {

    /**
     * Year 0 is the default for an unset year, so it shows as an empty string; 2019 gives "2019".
     */
    fun getAssetYear(): String {
        return if (year == 0) "" else year.toString()
    }

    override fun writeToParcel(parcel: Parcel, parcelFlags: Int) {
        // The Boolean is stored as the int 1 or 0; the reader treats any non-zero value as true.
        parcel.writeInt(if (active) 1 else 0)
        if (device == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            device.writeToParcel(parcel, parcelFlags)
        }
        parcel.writeString(id)
        parcel.writeString(make)
        parcel.writeString(model)
        parcel.writeString(name)
        parcel.writeString(vin)
        parcel.writeInt(year)
        if (lastLocation == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            lastLocation!!.writeToParcel(parcel, parcelFlags)
        }
        parcel.writeString(assetGroupName)
        if (assetGroup == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            assetGroup!!.writeToParcel(parcel, parcelFlags)
        }
        parcel.writeString(locationLastReported)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssetContent> {
        override fun createFromParcel(parcel: Parcel): AssetContent {
            // Arguments are evaluated left to right, so each readInt marker is consumed just
            // before the nested object it guards, in the same order writeToParcel wrote them.
            return AssetContent(
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else Device.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else LastLocation.CREATOR.createFromParcel(parcel),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else AssetGroup.CREATOR.createFromParcel(parcel),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<AssetContent?> {
            return arrayOfNulls(size)
        }
    }

}
