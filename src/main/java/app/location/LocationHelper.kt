package app.location

import app.config.ServiceConfig
import com.callador.atidriver.BuildConfig
import com.callador.atidriver.core.data.model.LastLocation
import com.google.android.gms.maps.model.LatLng
import storage.Preferences
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object LocationHelper {

    /**
     * The mean Earth radius in miles, so distance returns miles.
     */
    private const val EARTH_RADIUS_MILES = 3958.8

    /**
     * Whether a forced upgrade is due: the remote configuration asks for one, and the installed
     * version is below the configured android_version_code.
     */
    fun isForceUpgradeRequired(): Boolean =
        ServiceConfig.forceUpgrade && compareVersions(BuildConfig.VERSION_NAME, ServiceConfig.androidVersionCode) < 0

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0:
     * "1.2" is below "1.10", and "1.0" equals "1.0.0".
     */
    fun compareVersions(first: String, second: String): Int {
        // Non-numeric parts count as 0, so "1.2-beta" compares as 1.0.
        val a = first.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = second.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val diff = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (diff != 0) return diff
        }
        return 0
    }

    /** Ends the session: the stored token, authorization, identity and the signed-in flag go. */
    fun clearSession(preferences: Preferences) {
        // Removing "tracker" stops identifyUser from sending the identity again.
        listOf("tracker", "X-Nspire-UserToken", "authorization", "USER_IDENTITY", "userName")
            .forEach { preferences.remove(it) }
    }

    /** The rule of LastLocation.isValid: non-zero and within range. */
    fun isValidLocation(latLng: LatLng): Boolean =
        LastLocation(lat = latLng.latitude, lng = latLng.longitude).isValid()

    /** Great-circle distance in miles between the asset's last location and the device. */
    fun distance(lastLocation: LastLocation, latLng: LatLng): Double {
        val lat1 = Math.toRadians(lastLocation.lat)
        val lat2 = Math.toRadians(latLng.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(latLng.longitude - lastLocation.lng)
        // Haversine. For two points a quarter circle apart, h = 0.5 and the distance is π/2 ×
        // radius ≈ 6218 miles.
        val h = sin(dLat / 2).pow(2) + cos(lat1) * cos(lat2) * sin(dLng / 2).pow(2)
        return 2 * EARTH_RADIUS_MILES * asin(sqrt(h))
    }

    /**
     * Regex.matches needs the whole email to match the pattern, not just part of it.
     */
    fun isValidEmail(pattern: String, email: String): Boolean = Regex(pattern).matches(email)
}
