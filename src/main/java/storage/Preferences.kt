package storage

import android.content.Context

/**
 * The app's key-value store: the session (token, authorization, identity, tracker flag) and the
 * screens' settings. Every instance reads and writes the same SharedPreferences file, and a read
 * of a missing key gives "", 0 or false.
 */
class Preferences(context: Context) {

    private val prefs = context.getSharedPreferences("secure_preferences", Context.MODE_PRIVATE)

    /**
     * A null from the platform is also turned into "".
     */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    /**
     * apply() writes to disk in the background. A read right after sees the new value, but the
     * file may not be written yet.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String, defaultValue: Int = 0): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()
}
