/*
 * Adds location-permission bookkeeping and location updates on top of BaseViewModel, storing two
 * permission flags in Preferences. The dialog flag is computed once at construction from those
 * flags. The mark and reset methods only write the flags, so their effect shows in later
 * instances.
 */
package com.callador.atidriver.core.base

import analytics.AnalyticsManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import storage.Preferences
import app.location.LocationLiveData

abstract class BaseViewModelWithPreferences(
    context: Context,
    analyticsManager: AnalyticsManager,
    private val preferences: Preferences
) : BaseViewModel(analyticsManager) {

    val shouldShowLocationPermissionDialog = MutableLiveData<Boolean>()
    val locationUpdates = LocationLiveData(context)

    val changeLocationPermissionVisible = MutableLiveData<Boolean>()

    init {
       // True only when the permission was requested and the change prompt has not been shown yet;
       // for example, requested=true and displayed=true gives false.
       shouldShowLocationPermissionDialog.value = preferences.getBoolean("is_location_permission_requested")
                &&  !preferences.getBoolean("is_change_location_permission_displayed")
    }

    fun markChangeLocationPermissionDisplayed() {
        preferences.putBoolean("is_change_location_permission_displayed", true)
    }

    fun resetChangeLocationPermission(){
        preferences.remove("is_change_location_permission_displayed")
        changeLocationPermissionVisible.value = true
    }

    fun markLocationPermissionRequested(){
        preferences.putBoolean("is_location_permission_requested", true)
    }

    fun startLocationTracking() {
        locationUpdates.checkLocationSettings()
    }

    fun stopLocationTracking() {
        locationUpdates.stopUpdates()
    }
}
