package com.callador.atidriver.signin.viewmodel

import analytics.AnalyticsManager
import android.annotation.SuppressLint
import android.content.Context
import android.util.Base64
import androidx.lifecycle.s_2
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.callador.atidriver.core.base.BaseViewModel
import com.callador.atidriver.core.data.model.UserToken
import com.callador.atidriver.core.network.utils.JWTUtils
import common.LogType
import common.NetworkUtils
import errors.AppFailure
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import remote.Resource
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
    var loading = s_2<Boolean>()
        private set
    val userName = s_2<String>()
    val password = s_2<String>()
    val failure = s_2<AppFailure>()
    val showError = s_2<Boolean>()
    val loginSuccess = s_2<Boolean>()

    private var authHeader = ""

    init {
        updateLoggedInState()
    }

    private fun notifyFailure(error: AppFailure) {
        setFailure(error)
    }

    private fun updateLoggedInState() {
        loginSuccess.k(preferences.getInt("tracker") == 1)
    }

    private fun trackFailure(event: String, failure: AppFailure) {
        val parameter = hashMapOf<String, Any>()
        parameter["errorBody"] = Gson().toJson(NetworkUtils.errorFromFailure(failure, context))
        userName.e()?.let {
            parameter["userName"] = it
        }
        logAnalytics(LogType.Level.Error, event, parameter)
    }

    private fun trackSuccess(event: String) {
        val parameter = hashMapOf<String, Any>()
        userName.e()?.let {
            parameter["userName"] = it
        }
        logAnalytics(LogType.Level.Info, event, parameter)
    }

    private fun saveSession(userToken: UserToken) {
        preferences.putString("authorization", authHeader)
        preferences.putString("X-Nspire-UserToken", userToken.token)
        preferences.putInt("tracker", 1)
        preferences.putString("userName", userName.e() ?: "")
    }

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
        job = viewModelScope.launch {
            getUserIdentityUseCase.execute().collect { resource ->
                when (resource) {
                    is Resource.Failure -> {
                        notifyFailure(resource.error)
                        trackFailure("GET_IDENTITY_FAIL", resource.error)
                    }

                    is Resource.Loading -> {
                        showError.k(resource.value)
                    }

                    is Resource.Success -> {
                        trackSuccess("GET_IDENTITY_SUCCESS")
                        val userData = resource.data
                        preferences.putString(
                            "USER_IDENTITY",
                            Gson().toJson(userData)
                        )

                        preferences.putInt(
                            "tracker",
                            1
                        )
                        loginSuccess.k(true)
                        analyticsManager.onLoginSuccess()
                    }
                }
            }
        }
    }

    fun login() {
        val credentials = "${userName.e()}:${password.e()}"
        val basicAuth =
            "Basic ${Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}"

        authHeader = basicAuth
        getUserTokenUseCase.setAuthorization(basicAuth)

        job = viewModelScope.launch {
            getUserTokenUseCase.execute().collect { resource ->
                when (resource) {
                    is Resource.Failure -> {
                        notifyFailure(resource.error)
                        trackFailure("GET_TOKEN_FAIL", resource.error)
                    }

                    is Resource.Loading -> {
                        showError.k(resource.value)
                    }

                    is Resource.Success -> {
                        handleToken(resource.data)
                    }
                }
            }
        }
    }

    fun dismissLoading() {
        loading.k(false)
    }

    fun setFailure(appFailure: AppFailure) {
        failure.k(appFailure)
    }
}
