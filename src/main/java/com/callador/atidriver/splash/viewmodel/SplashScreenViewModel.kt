/*
 * Controls when the splash screen may move on. On creation it asks SplashHelper to fetch config,
 * and the callback either raises forceUpdate when LocationHelper reports that an upgrade is
 * required, or sets navigateReady. launchPlayStore is separate Compose state that callers toggle
 * through setLaunchPlayStore.
 */
package com.callador.atidriver.splash.viewmodel

import analytics.AnalyticsManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import com.callador.atidriver.core.base.BaseViewModel
import app.config.SplashHelper
import app.location.LocationHelper

class SplashScreenViewModel(
    analyticsManager: AnalyticsManager,
    firebaseUtils: SplashHelper
) :
    BaseViewModel(analyticsManager) {

    val navigateReady = MutableLiveData(false)
    /**
     * The mutable state stays private, and observers get a read-only State view.
     */
    private val _launchPlayStore: MutableState<Boolean> = mutableStateOf(false)
    val launchPlayStore: State<Boolean> = _launchPlayStore

    private val _forceUpdate: MutableState<Boolean> = mutableStateOf(false)
    val forceUpdate: State<Boolean> = _forceUpdate

    init {
        firebaseUtils.fetchConfig(::remoteConfigCallBack)
    }

    /**
     * The branch depends only on LocationHelper; fetchSucceeded does not change it, so a failed
     * fetch still reaches markNavigateReady unless an upgrade is required.
     */
    private fun remoteConfigCallBack(fetchSucceeded: Boolean) {
        if (LocationHelper.isForceUpgradeRequired()) {
            _forceUpdate.value = true
        } else {
            markNavigateReady()
        }
    }


    fun markNavigateReady() {
        navigateReady.value = true
    }

    fun setLaunchPlayStore(value: Boolean) {
        _launchPlayStore.value = value
    }

}
