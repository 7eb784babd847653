/*
 * Loads the latest SENSOR_CARGO event for an asset, exposes the loading and cargo status state,
 * keeps the chosen map type in preferences, and reports results to analytics. fetchLastCargoEvent
 * sets up the event use case and then collects its Resource stream in viewModelScope. Loading goes
 * to loadingState. Success goes to cargoStatus and a success event. Failure goes to setFailure and
 * to a failure event that carries a serialized error body. normalMap is read from preferences at
 * construction, and setMapType rewrites it together with the stored value.
 */
package com.callador.atidriver.details.viewmodel

import analytics.AnalyticsManager
import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.callador.atidriver.R
import com.callador.atidriver.core.base.BaseViewModelWithPreferences
import com.callador.atidriver.core.model.EventsCollection
import failure.AppFailure
import app.interactors.GetAssetByIdUseCase
import app.interactors.GetEventUseCase
import java.util.HashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.location.ErrorMapper
import app.location.MapDefaults
import com.google.maps.android.compose.MapType
import storage.Preferences
import resource.Resource

class AssetDetailViewModel(
    private val getEventUseCase: GetEventUseCase,
    private val getAssetByIdUseCase: GetAssetByIdUseCase,
    private val analyticsManager: AnalyticsManager,
    @SuppressLint("StaticFieldLeak")
    private val context: Context,
    private val preferences: Preferences,
) : BaseViewModelWithPreferences(context, analyticsManager, preferences) {

    /**
     * Holds the most recent collection job, and each fetchLastCargoEvent call replaces it.
     */
    private var fetchJob: Job? = null

    val loadingState = MutableLiveData<Boolean>()
    /**
     * Holds a string resource id, not text. It stays no_data until a successful event arrives.
     */
    val cargoStatus = mutableStateOf(R.string.no_data)
    val normalMap = MutableLiveData<Boolean>()

    init {
        // Defaults to the normal map when no map type is stored.
        normalMap.value = preferences.getInt("map_type", MapType.NORMAL.value).equals(MapType.NORMAL.value)
    }

    private fun showCargoStatus(data: EventsCollection?) {
        if (data != null) {
            cargoStatus.value = data.cargoStatus
        } else {
            // A success with null data resets the status to no_data.
            cargoStatus.value = R.string.no_data
        }
    }

    private fun logFailure(label: String, error: AppFailure) {
        val extras = HashMap<String, Any>()
        // The failure is mapped and serialized with Gson, so it fits in one extras entry under
        // "errorBody".
        val errorBody = ErrorMapper.toErrorBody(error, context)
        val errorJson = Gson().toJson(errorBody)
        extras["errorBody"] = errorJson
        // Failures are always logged with UiState.Empty.
        logAnalytics(MapDefaults.UiState.Empty, label, extras)
    }

    fun trackEvent(
        eventType: MapDefaults.UiState,
        eventName: String,
        map: HashMap<String, Any>?,
    ) {
        // The screen event is passed through with the caller's state and map unchanged.
        if (eventName == "SCREEN_ASSET_DETAIL") {
            super.logAnalytics(eventType, eventName, map)
            return
        }
        // A null map is replaced by a new one, while a caller's own map gets the eventType key
        // added in place.
        val extras = map ?: HashMap()
        if (eventName == "GET_EVENT_SUCCESS") {
            extras["eventType"] = "SENSOR_CARGO"
        }
        // Every other event, success included, is logged as Failed whatever eventType was passed.
        super.logAnalytics(MapDefaults.UiState.Failed, eventName, extras)
    }

    fun setMapType(newMapType: MapType) {
        normalMap.value = newMapType == MapType.NORMAL
        preferences.putInt("map_type", newMapType.value)
    }

    fun fetchLastCargoEvent(assetId: String) {
        // The asset and filter must be set before execute is called, since execute takes no
        // arguments.
        getEventUseCase.setAssetAndFilter(assetId, "SENSOR_CARGO")
        fetchJob = viewModelScope.launch {
            getEventUseCase.execute().collect { resource ->
                when (resource) {
                    is Resource.Loading -> loadingState.value = resource.isLoading

                    is Resource.Success -> {
                        showCargoStatus(resource.data)
                        trackEvent(MapDefaults.UiState.Failed, "GET_EVENT_SUCCESS", null)
                    }

                    is Resource.Failure -> {
                        // The failure is tagged with its source before setFailure receives it.
                        resource.error.source = "CARGO_EVENT"
                        setFailure(resource.error)
                        logFailure("GET_EVENT_FAIL", resource.error)
                    }
                }
            }
        }
    }
}
