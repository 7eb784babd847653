package testsupport

import com.mixpanel.android.mpmetrics.MixpanelAPI
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Lets a test see what reaches the tracker (the served Mixpanel package): each call the app makes
 * is recorded in order, e.g. "track GET_TOKEN_FAIL {...}" or "flush", and nothing is sent.
 * Needs @Config(shadows = [ShadowMixpanelAPI::class], instrumentedPackages = ["com.mixpanel.android.mpmetrics"]).
 */
@Implements(MixpanelAPI::class)
class ShadowMixpanelAPI {
    companion object {
        /**
         * These are static, so they carry over between tests unless a test clears them.
         */
        val calls = CopyOnWriteArrayList<String>()
        @Volatile
        var distinctId: String? = null
    }

    @Implementation
    fun track(eventName: String) {
        calls += "track $eventName"
    }

    @Implementation
    fun track(eventName: String, properties: JSONObject?) {
        calls += "track $eventName $properties"
    }

    @Implementation
    fun flush() {
        calls += "flush"
    }

    @Implementation
    fun identify(id: String) {
        calls += "identify $id"
        // Kept so that people.getDistinctId returns the last identified id.
        distinctId = id
    }

    @Implementation
    fun registerSuperProperties(superProperties: JSONObject) {
        calls += "super $superProperties"
    }

    @Implementation
    fun reset() {
        calls += "reset"
    }

    @Implementation
    fun getPeople(): MixpanelAPI.People =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MixpanelAPI.People::class.java)) { _, method, args ->
            when (method.name) {
                "getDistinctId" -> distinctId
                else -> {
                    // args is null for a call without arguments, which records "null".
                    calls += "people.${method.name} ${args?.joinToString("=")}"
                    null
                }
            }
        } as MixpanelAPI.People
}
