/*
 * Signs a driver in by turning the userName and password LiveData into a Basic auth header and
 * exchanging it for a user token. A token is accepted only if its roles include the driver role;
 * the session is then saved, and the user identity is fetched. The authHeader field is shared
 * between login and saveSession, so saveSession relies on login having set it first. A later
 * successful identity fetch stores a "tracker" flag, which init reads back into loginSuccess when
 * the view model is next created. Each launched coroutine replaces the reference in job.
 */
package com.callador.atidriver.signin.viewmodel

import analytics.AnalyticsManager
import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.callador.atidriver.core.base.BaseViewModel
import com.callador.atidriver.core.data.model.UserToken
import com.callador.atidriver.core.network.utils.JWTUtils
import app.location.MapDefaults
import app.location.ErrorMapper
import failure.AppFailure
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import resource.Resource
import storage.Preferences
import app.interactors.GetUserTokenUseCase
import app.interactors.UserIdentityUseCase

class SignInViewModel(
    private val preferences: Preferences,
    private val getUserTokenUseCase: GetUserTokenUseCase,
    private val getUserIdentityUseCase: UserIdentityUseCase,
    private val analyticsManager: AnalyticsManager,
    @SuppressLint("StaticFieldLeak") private val context: Context
) :
    BaseViewModel(analyticsManager) {
    private var job: Job? = null
    var showLoginError = MutableLiveData<Boolean>()
        private set
    val userName = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val failure = MutableLiveData<AppFailure>()
    val showLoader = MutableLiveData<Boolean>()
    val loginSuccess = MutableLiveData<Boolean>()

    /**
     * Empty until login runs; login assigns it before the token request so that saveSession can
     * store it.
     */
    private var authHeader = ""

    init {
        updateLoggedInState()
    }

    private fun notifyFailure(error: AppFailure) {
        setError(error)
    }

    private fun updateLoggedInState() {
        // Only a stored value of exactly 1 counts as signed in; a missing or different value sets
        // loginSuccess to false.
        loginSuccess.value = preferences.getInt("tracker") == 1
    }

    private fun trackFailure(event: String, failure: AppFailure) {
        val parameter = hashMapOf<String, Any>()
        // The failure is mapped to an error body and serialized to a JSON string with Gson;
        // userName is added only when it is non-null.
        parameter["errorBody"] = Gson().toJson(ErrorMapper.toErrorBody(failure, context))
        userName.value?.let {
            parameter["userName"] = it
        }
        logAnalytics(MapDefaults.UiState.Empty, event, parameter)
    }

    private fun trackSuccess(event: String) {
        val parameter = hashMapOf<String, Any>()
        userName.value?.let {
            parameter["userName"] = it
        }
        logAnalytics(MapDefaults.UiState.Failed, event, parameter)
    }

    /**
     * Runs only after the role check passes; a null userName is stored as an empty string.
     */
    private fun saveSession(userToken: UserToken) {
        preferences.putString("authorization", authHeader)
        preferences.putString("X-Nspire-UserToken", userToken.token)
        preferences.putString("userName", userName.value ?: "")
    }

    /**
     * A null token and a token without the driver role take the same path, logging and surfacing a
     * generic AppFailure.Failure. A null roles result from JWTUtils fails the check because null
     * == true is false.
     */
    private fun handleToken(token: UserToken?) {
        token?.let {
            // Only tokens carrying the driver role are accepted
            val roles = JWTUtils.getRoles(it.token)
            if (roles?.contains("ROLE_ATI_DRIVER") == true) {
                trackSuccess("GET_TOKEN_SUCCESS")
                saveSession(token)
                fetchUserIdentity()
            } else {
                trackFailure("GET_TOKEN_FAIL", AppFailure.Failure())
                notifyFailure(AppFailure.Failure())
            }
        } ?: run {
            trackFailure("GET_TOKEN_FAIL", AppFailure.Failure())
            notifyFailure(AppFailure.Failure())
        }
    }

    private fun fetchUserIdentity() {
        // Called from inside login's collect, so job now points at this identity coroutine instead
        // of the token one.
        job = viewModelScope.launch {
            getUserIdentityUseCase.execute().collect { resource ->
                when (resource) {
                    is Resource.Failure -> {
                        notifyFailure(resource.error)
                        trackFailure("GET_IDENTITY_FAIL", resource.error)
                    }

                    is Resource.Loading -> {
                        showLoader.value = resource.isLoading
                    }

                    is Resource.Success -> {
                        trackSuccess("GET_IDENTITY_SUCCESS")
                        val userData = resource.data
                        preferences.putString(
                            "USER_IDENTITY",
                            Gson().toJson(userData)
                        )

                        // This is set only after the identity JSON is stored, so a set flag
                        // implies that identity data was saved.
                        preferences.putInt(
                            "tracker",
                            1
                        )
                        loginSuccess.value = true
                        analyticsManager.identifyUser()
                    }
                }
            }
        }
    }

    fun login() {
        // Kotlin string templates render a null value as "null". For example, "a" and "b" give
        // "a:b", which encodes to "YTpi"; NO_WRAP keeps the header on one line.
        val credentials = "${userName.value}:${password.value}"
        val basicAuth =
            "Basic ${Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}"

        authHeader = basicAuth
        // This must be assigned before execute so that the token request carries these
        // credentials.
        getUserTokenUseCase.authorization = basicAuth

        job = viewModelScope.launch {
            getUserTokenUseCase.execute().collect { resource ->
                when (resource) {
                    is Resource.Failure -> {
                        notifyFailure(resource.error)
                        trackFailure("GET_TOKEN_FAIL", resource.error)
                    }

                    is Resource.Loading -> {
                        showLoader.value = resource.isLoading
                    }

                    is Resource.Success -> {
                        handleToken(resource.data)
                    }
                }
            }
        }
    }

    fun dismissLoginError() {
        showLoginError.value = false
    }

    /**
     * Every failure path in this class ends here, surfacing the error through the failure
     * LiveData.
     */
    fun setError(appFailure: AppFailure?) {
        failure.value = appFailure
    }
}
