/*
 * Holds one asset's reported details as an immutable value and builds a single-line address from
 * its optional last location, joining only the address parts that are present.
 */
package com.callador.atidriver.core.model

data class AssetModel(
    val active: Boolean,
    val assetGroupGlobalId: String,
    val assetGroupName: String,
    val batteryVoltage: Double,
    val createdBy: String,
    val dateCreated: String,
    val id: String,
    val lastLocation: LastLocation?,
    val lastUpdated: String,
    val locationLastReported: String,
    val make: String,
    val model: String,
    val name: String,
    val speed: Int,
    val status: String,
    val statusStartDate: String,
    val type: String,
    val updatedBy: String,
    val vin: String,
    val year: Int
) {

    /// to get full adress from lastLocation
    fun fetchAddress(): String {
        val adressBuilder = StringBuilder()
        // If lastLocation or its address is null, location is null, every check below fails and
        // the method returns an empty string.
        val location = lastLocation?.address

        // For example, line1 "1 Main", state "ON" and empty city and postal code build "1 Main,
        // ON, ", which the final return turns into "1 Main, ON".
        if (!location?.line1.isNullOrEmpty()) {
            adressBuilder.append(location?.line1).append(", ")
        }

        if (!location?.city.isNullOrEmpty()) {
            adressBuilder.append(location?.city).append(", ")
        }

        if (!location?.stateOrProvince.isNullOrEmpty()) {
            adressBuilder.append(location?.stateOrProvince).append(", ")
        }

        if (!location?.postalCode.isNullOrEmpty()) {
            // The postal code is the last part, so it gets no separator after it.
            adressBuilder.append(location?.postalCode)
        }

        val finalAddress = adressBuilder.toString()

        // trim drops the space left after a trailing ", " separator, and removeSuffix its comma.
        return finalAddress.trim().removeSuffix(",")
    }
}
