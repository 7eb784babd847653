/*
 * Fetches Firebase Remote Config, copies its values into ServiceConfig and reports the outcome
 * through a Boolean callback. fetchConfig sets up the client on first use, with a fetch interval
 * and defaults taken from ServiceConfig's current values, then starts fetchAndActivate. On success
 * the completion listener applies the values and calls back true. On failure the failure listener
 * calls back false and sends the serialised exception to analytics.
 */
package app.config

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import analytics.AnalyticsManager

class SplashHelper(private val analyticsManager: AnalyticsManager) {

    private var remoteConfig: FirebaseRemoteConfig? = null
    /**
     * Minimum number of seconds between fetches, passed to the settings builder in
     * initRemoteConfig.
     */
    private var fetchIntervalSeconds = 3600L

    private fun applyConfig() {
        remoteConfig?.let { config ->
            ServiceConfig.baseUrl = config.getString("base_url")
            ServiceConfig.atiAvsBaseUrl = config.getString("ati_avs_base_url")
            ServiceConfig.identityBaseUrl = config.getString("identity_base_url")
            ServiceConfig.forceUpgrade = config.getBoolean("android_force_upgrade")
            ServiceConfig.forceUpgradeShowContinue = config.getBoolean("android_force_upgrade_show_continue")
            ServiceConfig.androidVersionCode = config.getString("android_version_code")

            // If getLong throws NumberFormatException, paginationLimit keeps its old value; the
            // settings above have already been applied.
            try {
                ServiceConfig.paginationLimit = config.getLong("api_pagination_limit").toInt()
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }

            ServiceConfig.describe()
        }
    }

    /**
     * Keys missing on the server resolve to these local values, so applyConfig copies them back
     * unchanged.
     */
    private fun buildDefaults(): Map<String, Any> {
        val defaults = HashMap<String, Any>()
        defaults["base_url"] = ServiceConfig.baseUrl
        defaults["ati_avs_base_url"] = ServiceConfig.atiAvsBaseUrl
        defaults["identity_base_url"] = ServiceConfig.identityBaseUrl
        defaults["api_pagination_limit"] = ServiceConfig.paginationLimit
        defaults["android_force_upgrade"] = ServiceConfig.forceUpgrade
        defaults["android_force_upgrade_show_continue"] = ServiceConfig.forceUpgradeShowContinue
        defaults["android_version_code"] = ServiceConfig.androidVersionCode
        return defaults
    }
    /**
     * The callback runs before logging, so the caller learns of the failure even if serialising
     * the exception throws.
     */
    private fun failureListener(callBack: (Boolean) -> Unit) =
        OnFailureListener { exception ->
            callBack(false)
            val analyticMap = hashMapOf<String, Any>()
            analyticMap["errorBody"] = Gson().toJson(exception)
            analyticsManager.trackErrorWithData(
                "FIREBASE_CONFIG_FETCH_FAIL", analyticMap
            )
            exception.printStackTrace()
        }

    /**
     * Activates even when the task failed, but applies values and calls back only on success; on
     * failure only the failure listener calls back.
     */
    private fun completionListener(callBack: (Boolean) -> Unit) =
        OnCompleteListener<Boolean> { task ->
            remoteConfig?.activate()
            if (task.isSuccessful) {
                applyConfig()
                callBack(true)
            }
        }

    /**
     * The settings and defaults calls are not awaited, so fetchConfig starts fetching right after
     * queuing them.
     */
    private fun initRemoteConfig() {
        // Debug builds fetch more often; the build type is a compile-time constant
        if ("release".equals("debug", true)) {
            fetchIntervalSeconds = 20
        }
        remoteConfig = FirebaseRemoteConfig.getInstance()

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(fetchIntervalSeconds)
            .build()
        remoteConfig?.setConfigSettingsAsync(configSettings)

        remoteConfig?.setDefaultsAsync(buildDefaults())
    }

    /**
     * Each call attaches new listeners to a new fetch task, so the callback runs once per call.
     */
    fun fetchConfig(callBack: (Boolean) -> Unit) {
        if (remoteConfig == null) initRemoteConfig()

        remoteConfig?.fetchAndActivate()
            ?.addOnFailureListener(failureListener(callBack))
            ?.addOnCompleteListener(completionListener(callBack))
    }

    companion object {
        private val TAG: String = SplashHelper::class.java.simpleName
    }
}
