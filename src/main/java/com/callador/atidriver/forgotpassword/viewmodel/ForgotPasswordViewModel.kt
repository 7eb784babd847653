/*
 * Drives the forgot-password request: callForgotPasswordApi hands a request built from email to
 * the use case and collects the flow it returns. A collector turns each Loading, Failure or
 * Success value into UI state and analytics events. The screen observes requestInProgress,
 * passwordSubmitted and the failure state held by the base class.
 */
package com.callador.atidriver.forgotpassword.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import analytics.AnalyticsManager
import failure.AppFailure
import app.interactors.ForgotPasswordUseCase
import app.location.ErrorMapper
import app.location.MapDefaults
import resource.Resource
import com.google.gson.Gson
import com.callador.atidriver.core.base.BaseViewModel
import com.callador.atidriver.core.model.ForgotPasswordRequestModel
import com.callador.atidriver.core.model.ForgotPasswordResponseModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ForgotPasswordViewModel(
    private val forgotPasswordUseCase: ForgotPasswordUseCase,
    private val analyticsManager: AnalyticsManager,
    @SuppressLint("StaticFieldLeak")
    private val context: Context
) : BaseViewModel(analyticsManager) {

    /**
     * Bound to the input and read both when the request is built and in every analytics map; a
     * null value only leaves out the email key.
     */
    val email = MutableLiveData<String>()
    /**
     * Changed only through setErrorDialogVisible, since the setter is private.
     */
    var errorDialogVisible = MutableLiveData<Boolean>()
        private set
    val requestInProgress = MutableLiveData<Boolean>()
    /**
     * Compose state rather than LiveData, so composables that read it recompose; this class sets
     * it to true on success and never back to false.
     */
    val passwordSubmitted = mutableStateOf(false)

    private var apiJob: Job? = null

    /**
     * Builds the request from email's current value, which may be null, and sets it on the use
     * case before execute() is called. The flow is collected in viewModelScope, so collection
     * stops when the view model is cleared.
     */
    fun callForgotPasswordApi() {
        forgotPasswordUseCase.setRequest(ForgotPasswordRequestModel(
            type = "FORGOT_PASSWORD",
            email = email.value
        ))
        apiJob = viewModelScope.launch {
            forgotPasswordUseCase.execute().collect(ForgotPasswordResponseCollector())
        }
    }

    /**
     * Maps each emitted Resource onto view model state; as an inner class it reaches the fields
     * and base class methods directly.
     */
    private inner class ForgotPasswordResponseCollector :
        FlowCollector<Resource<ForgotPasswordResponseModel>> {
        override suspend fun emit(value: Resource<ForgotPasswordResponseModel>) {
            when (value) {
                is Resource.Failure -> {
                    // A failure is both stored through the base class and logged with the email
                    // and a JSON error body.
                    setFailure(value.error)
                    trackFailureEvent("FORGOT_PASSWORD_FAIL", value.error)
                }
                is Resource.Loading -> {
                    // The Boolean carried by Loading is copied as is into requestInProgress.
                    requestInProgress.value = value.isLoading
                }
                is Resource.Success -> {
                    trackEvent("FORGOT_PASSWORD_SUCCESS")
                    passwordSubmitted.value = true
                }
            }
        }
    }

    /**
     * The map always holds errorBody, which ErrorMapper builds from the failure and the context
     * and Gson serializes to JSON; email is added only when set.
     */
    private fun trackFailureEvent(event: String, appFailure: AppFailure) {
        logAnalytics(
            logType = MapDefaults.UiState.Empty,
            eventName = event,
            hashMap = hashMapOf<String, Any>().apply {
                email.value?.let {
                    put("email", it)
                }
                put("errorBody", Gson().toJson(ErrorMapper.toErrorBody(appFailure, context)))
            }
        )
    }

    /**
     * Public, so callers outside the view model can log events with the same email-only payload.
     */
    fun trackEvent(eventName: String) {
        logAnalytics(
            logType = MapDefaults.UiState.Failed,
            eventName = eventName,
            hashMap = hashMapOf<String, Any>().apply {
                email.value?.let {
                    put("email", it)
                }
            }
        )
    }

    fun setErrorDialogVisible(value: Boolean) {
        errorDialogVisible.value = value
    }
}
