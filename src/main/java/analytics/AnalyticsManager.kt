/*
 * Sends app analytics to New Relic and, when a project token is configured, to Mixpanel. init
 * starts both SDKs on a background coroutine and then calls identifyUser, which reads the stored
 * identity from preferences and pushes it out as New Relic attributes and as Mixpanel super
 * properties and profile fields. The public track methods send each event to whichever backends
 * are on, and the error variants also flush Mixpanel at once. reset clears the Mixpanel identity
 * and the New Relic user and attributes when the application reports it is not initialized.
 */
package analytics

import android.content.Context
import android.util.Log
import storage.Preferences
import com.google.gson.Gson
import com.newrelic.agent.android.NewRelic
import com.callador.atidriver.R
import com.callador.atidriver.application.FleetLocateTrailerApplication
import com.callador.atidriver.core.model.Identity
import com.mixpanel.android.mpmetrics.MixpanelAPI
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers

class AnalyticsManager(private val preferences: Preferences, private val context: Context) {

    private val superProperties = HashMap<String, String>()

    private var tracker: MixpanelAPI? = null
    /**
     * Stays false until init's coroutine finds a non-empty token, so events tracked before then
     * reach New Relic only.
     */
    private var mixpanelEnabled = false
    private val newRelicEnabled = true

    fun init() {
        // SDK startup runs on Dispatchers.Default so the caller is not blocked, and identifyUser
        // runs last so both backends are configured before identity is sent.
        CoroutineScope(Dispatchers.Default).launch {
            if (newRelicEnabled) {
                NewRelic.withApplicationToken(context.getString(R.string.NEW_RELIC_APPLICATION_KEY))
                    .withLoggingEnabled(true)
                    .withCrashReportingEnabled(true)
                    .withHttpResponseBodyCaptureEnabled(true)
                    .withLogLevel(3)
                    .start(context.applicationContext)
                NewRelic.setMaxEventBufferTime(300)
            }

            // Mixpanel is only enabled when a project token is configured
            val token = context.getString(R.string.mixpanel_project_token)
            if (token.isNotEmpty()) {
                tracker = MixpanelAPI.getInstance(context.applicationContext, token, false)
                mixpanelEnabled = true
            }
            identifyUser()
        }
    }

    /**
     * Returns the first of primary and secondary that is neither null nor empty, else fallback,
     * else an empty string; for example ("", "x", "y") gives "x" and (null, null, null) gives "".
     */
    private fun firstNonEmpty(primary: String?, secondary: String?, fallback: String?): String {
        var result: String? = primary
        if (result.isNullOrEmpty()) result = secondary
        return if (!result.isNullOrEmpty()) result else fallback ?: ""
    }

    private fun trackEvent(eventName: String, priority: Int) {
        if (newRelicEnabled) {
            // Each event becomes a New Relic custom event of type MobileEvents named after the
            // event, plus a breadcrumb with the same name.
            NewRelic.recordCustomEvent("MobileEvents", eventName, null)
            NewRelic.recordBreadcrumb(eventName)
        }
        if (mixpanelEnabled) {
            tracker?.track(eventName)
        }
    }

    private fun trackEventWithProps(
        eventName: String,
        priority: Int,
        props: Map<String, Any>
    ) {
        if (newRelicEnabled) {
            NewRelic.recordCustomEvent(
                "MobileEvents", eventName,
                props
            )
            NewRelic.recordBreadcrumb(eventName)
        }
        // API_CALL_SUCCESS and API_CALL_FAILURE go only to New Relic; every other event is also
        // sent to Mixpanel, with the props converted to a JSONObject.
        if (mixpanelEnabled && eventName != "API_CALL_SUCCESS" && eventName != "API_CALL_FAILURE") tracker?.track(
            eventName,
            JSONObject(props)
        )
    }

    private fun updateMixpanelProfile(
        username: String,
        accountName: String?,
        accountId: String?,
        email: String?,
        fullName: String?
    ) {
        if (mixpanelEnabled && tracker != null) {
            val currentDistinctId: String? = tracker?.people?.distinctId
            // The comparison ignores case, so a stored distinct id of "Driver1" and a username of
            // "driver1" count as the same user and no new identify call is made; an empty username
            // never replaces the existing id.
            if (currentDistinctId == null || !currentDistinctId.equals(username, ignoreCase = true)) {
                if (username.length > 0) {
                    tracker?.identify(username)
                    tracker?.people?.identify(username)
                }
            }

            // setMixpanelProperty skips null or empty values, so a profile property set earlier
            // keeps its old value instead of being cleared.
            setMixpanelProperty("\$name", username)
            setMixpanelProperty("accountName", accountName?.lowercase(Locale.getDefault()))
            setMixpanelProperty("accountID", accountId?.lowercase(Locale.getDefault()))
            setMixpanelProperty("\$email", email)
            setMixpanelProperty("\$username", username)
            setMixpanelProperty("userFullName", fullName)

            // Flushing sends the queued identify and profile updates immediately instead of
            // waiting for the next batch.
            tracker?.flush()
        }
    }

    private fun setUserIdentity(
        username: String?,
        accountName: String?,
        accountId: String?,
        email: String?,
        fullName: String?
    ) {
        if (newRelicEnabled) {
            // The New Relic user id is set only for a non-empty username; an empty or null one
            // leaves any earlier id in place.
            if (username != null && username.isNotEmpty()) {
                NewRelic.setUserId(username)
                NewRelic.setAttribute("userName", username)
            }
            // setNewRelicAttribute removes the attribute when the value is null or empty, so a
            // previous user's account or email does not linger.
            setNewRelicAttribute("accountName", accountName?.lowercase(Locale.getDefault()))
            setNewRelicAttribute("accountID",accountId?.lowercase(Locale.getDefault()))
            setNewRelicAttribute("email", email)
        }
        if (tracker != null && mixpanelEnabled) {
            sendSuperProperties(
                username,
                accountName?.lowercase(Locale.getDefault()),
                accountId?.lowercase(Locale.getDefault()),
                email,
                fullName
            )
        }
    }

    private fun sendSuperProperties(
        username: String?,
        accountName: String?,
        accountId: String?,
        email: String?,
        fullName: String?
    ) {
        // The name falls back from username to email to full name, and updateMixpanelProfile
        // identifies the user by this chosen value, not by the raw username.
        val userName: String = firstNonEmpty(username, email, fullName)

        val superProps = JSONObject()
        // Mixpanel attaches super properties to every later event; putIfNotEmpty leaves empty
        // values out of the object instead of sending them blank.
        try {
            putIfNotEmpty(superProps, "userName", userName)
            putIfNotEmpty(superProps, "accountName", accountName?.lowercase(Locale.getDefault()))
            putIfNotEmpty(superProps, "accountID", accountId?.lowercase(Locale.getDefault()))
            if (mixpanelEnabled) {
                tracker?.registerSuperProperties(superProps)
            }
        } catch (e: JSONException) {
            // A JSON failure is only logged, and the profile update below still runs.
            Log.e("NEW_RELIC", "Unable to add super properties to JSONObject", e)
        }
        updateMixpanelProfile(
            userName,
            accountName?.lowercase(Locale.getDefault()),
            accountId?.lowercase(Locale.getDefault()),
            email,
            fullName
        )
    }

    @Throws(JSONException::class)
    private fun putIfNotEmpty(obj: JSONObject, key: String, value: String?) {
        if (value != null && !value.isEmpty()) {
            obj.put(key, value)
        }
    }

    private fun setNewRelicAttribute(name: String, value: String?) {
        if (value != null && !value.isEmpty()) {
            NewRelic.setAttribute(name, value)
        } else {
            NewRelic.removeAttribute(name)
        }
    }

    private fun setMixpanelProperty(name: String, value: String?) {
        if (value != null && !value.isEmpty() && tracker != null) {
            tracker?.people?.set(name, value)
        }
    }

    fun reset() {
        // Identity is cleared only when the application class reports it is not initialized;
        // otherwise the call does nothing.
        if (!FleetLocateTrailerApplication.isInitialized()) {
            if (mixpanelEnabled) {
                tracker?.reset()
            }
            if (newRelicEnabled) {
                NewRelic.setUserId("")
                NewRelic.removeAllAttributes()
            }
        }
    }

    fun trackError(error: String) {
        // Errors are flushed right away so they are sent without waiting for Mixpanel's batch,
        // while plain actions and screen views are not flushed.
        trackEvent(error, 1)
        if (mixpanelEnabled) {
            tracker?.flush()
        }
    }

    fun trackErrorWithData(error: String, extraData: HashMap<String, Any>) {
        trackEventWithProps(error, 1, extraData)
        if (mixpanelEnabled) {
            tracker?.flush()
        }
    }

    fun trackAction(eventName: String) {
        trackEvent(eventName, 3)
    }

    fun trackActionWithData(eventName: String, extraData: HashMap<String, Any>) {
        trackEventWithProps(eventName, 3, extraData)
    }

    /**
     * Screen views take the same path as actions, so only the event name tells them apart in
     * either backend.
     */
    fun trackScreen(page: String) {
        trackEvent(page, 3)
    }

    fun trackScreenWithData(page: String, extraData: HashMap<String, Any>) {
        trackEventWithProps(page, 3, extraData)
    }

    fun identifyUser() {
        // Identity is pushed only when the integer preference "tracker" equals 1; USER_IDENTITY
        // holds the Identity as Gson JSON, and the username is lowercased before it reaches either
        // backend.
        if (preferences.getInt("tracker") == 1) {
            val jsonIdentity: String? = preferences.getString("USER_IDENTITY")
            val identity: Identity = Gson().fromJson(jsonIdentity, Identity::class.java)
            setUserIdentity(
                identity.user.username?.lowercase(Locale.getDefault()),
                identity.account?.name,
                identity.account?.id,
                identity.user?.email,
                identity.user.getUserFullName()
            )
        }
    }

}
