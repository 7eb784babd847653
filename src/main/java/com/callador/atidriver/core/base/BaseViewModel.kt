/*
 * Shared ViewModel base that keeps a Compose-observable failure state and a loading flag, and
 * forwards analytics events. Subclasses write failures through setFailure, and screens read them
 * through errorState. The loading flag can be set directly or through setIsLoading.
 */
package com.callador.atidriver.core.base

import analytics.AnalyticsManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import failure.AppFailure
import app.location.MapDefaults.UiState

abstract class BaseViewModel(
    private val analyticsManager: AnalyticsManager,
) : ViewModel() {

    /**
     * Starts as AppFailure.None, and only setFailure changes it; errorState exposes the same
     * object as a read-only State.
     */
    private val mutableErrorState: MutableState<AppFailure> = mutableStateOf(AppFailure.None)
    val errorState: State<AppFailure> = mutableErrorState

    val isLoading: MutableState<Boolean> = mutableStateOf(false)
    fun setIsLoading(loading: Boolean) {
        isLoading.value = loading
    }

    /**
     * The UiState picks one tracker family, and the map picks the plain call or the with-data
     * call. A null map and an empty map both use the plain call. Any state other than Empty,
     * Failed or Idle logs nothing.
     */
    fun logAnalytics(logType: UiState, eventName: String, hashMap: HashMap<String, Any>? = null) {
        if(logType == UiState.Empty){
            if (hashMap == null || hashMap.isEmpty()) {
                analyticsManager.trackError(eventName)
            } else {
                analyticsManager.trackErrorWithData(eventName, hashMap)
            }
        }else if (logType == UiState.Failed){
            if (hashMap == null || hashMap.isEmpty()) {
                analyticsManager.trackAction(eventName)
            } else {
                analyticsManager.trackActionWithData(eventName, hashMap)
            }
        }else if (logType == UiState.Idle){
            if (hashMap == null || hashMap.isEmpty()) {
                analyticsManager.trackScreen(eventName)
            } else {
                analyticsManager.trackScreenWithData(eventName, hashMap)
            }
        }
    }

    fun setFailure(failure: AppFailure) {
        mutableErrorState.value = failure
    }

}
