package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng

/** A device position, or the settings problem that the user can resolve before one can come. */
data class LocationModel(
    val latLng: LatLng? = null,
    val exception: ResolvableApiException? = null
)

/**
 * The device's position while tracking runs. checkLocationSettings first lets Google Play services
 * check the location settings (a resolvable problem is posted as the exception), then follows the
 * device's GPS and network providers; without Play services it follows them straight away.
 */
class LocationLiveData(context: Context) : LiveData<LocationModel>() {

    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Setting value needs the main thread, and updates are delivered on the main looper.
     */
    private val listener = LocationListener { location ->
        value = LocationModel(latLng = LatLng(location.latitude, location.longitude))
    }

    fun checkLocationSettings() {
        // Without Play services there is no settings check. Providers that are switched off are
        // skipped in requestUpdates.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) != ConnectionResult.SUCCESS) {
            requestUpdates()
            return
        }
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_MS).build())
            .build()
        // On success, updates start. A resolvable failure is posted for the UI, and any other
        // failure posts nothing.
        LocationServices.getSettingsClient(appContext).checkLocationSettings(request)
            .addOnSuccessListener { requestUpdates() }
            .addOnFailureListener { e ->
                if (e is ResolvableApiException) value = LocationModel(exception = e)
            }
    }

    /**
     * Callers must already hold a location permission, since the lint check is suppressed here.
     */
    @SuppressLint("MissingPermission")
    private fun requestUpdates() {
        // Both providers feed the same listener, so the latest fix from either one replaces the
        // value.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (!locationManager.isProviderEnabled(provider)) continue
            // The last known fix is posted first, so a position shows before the first update
            // arrives.
            locationManager.getLastKnownLocation(provider)?.let { listener.onLocationChanged(it) }
            // Updates come at least 10 s apart, with no minimum distance.
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        }
    }

    fun stopUpdates() {
        // One call stops both providers, because they share the listener.
        locationManager.removeUpdates(listener)
    }

    private companion object {
        const val UPDATE_INTERVAL_MS = 10_000L
    }
}
