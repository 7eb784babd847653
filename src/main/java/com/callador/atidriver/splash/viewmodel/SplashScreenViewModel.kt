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

    val navigateTarget = MutableLiveData(false)
    private val _remoteFlag: MutableState<Boolean> = mutableStateOf(false)
    val remoteFlag: State<Boolean> = _remoteFlag

    private val _onboarding: MutableState<Boolean> = mutableStateOf(false)
    val onboarding: State<Boolean> = _onboarding

    init {
        firebaseUtils.fetchConfig(::remoteConfigCallBack)
    }

    private fun remoteConfigCallBack(isEnabled: Boolean) {
        if (LocationHelper.isEnabled()) {
            _onboarding.value = true
        } else {
            markNavigateReady()
        }
    }


    fun markNavigateReady() {
        navigateTarget.value = true
    }

    fun setRemoteFlagValue(value: Boolean) {
        _remoteFlag.value = value
    }

}
