/*
 * Reads claims from the payload of a JWT. The token is split on dots, and the second segment is
 * base64url-decoded into UTF-8 JSON. getRoles returns the strings of the "ns:role" array, and
 * isTokenExpired compares the "exp" claim with the current time plus five minutes. Both catch
 * every exception, so a malformed token gives null roles or counts as expired.
 */
package com.callador.atidriver.core.network.utils

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

object JWTUtils {

    @Throws(UnsupportedEncodingException::class)
    private fun getJson(strEncoded: String): String {
        // JWT segments are base64url without padding, so '-' and '_' stand for '+' and '/'.
        val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return String(decodedBytes, Charsets.UTF_8)
    }

    fun getRoles(JWTEncoded: String): ArrayList<String>? {
        val listRole = ArrayList<String>()
        try {
            // dropLastWhile drops trailing empty pieces. Index 1 is the payload, so a token with
            // no dot throws and returns null.
            val split = JWTEncoded.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val jsonObject = JSONObject(getJson(split[1]))

            val array: JSONArray = jsonObject.getJSONArray("ns:role")

            for (i in 0 until array.length()) {
                listRole.add(array.getString(i))
            }
            return listRole

        } catch (e: Exception) {
            // Any failure, such as a missing "ns:role" or a non-array value, gives null rather
            // than an empty list.
            return null
        }

    }

    fun isTokenExpired(JWTEncoded: String): Boolean {
        try {
            val parts = JWTEncoded.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val jsonObject = JSONObject(getJson(parts[1]))
            val timeStamp = jsonObject.getLong("exp")
            val cal1 = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
            // exp is in seconds, so it is scaled to milliseconds: exp 1000 becomes 1000000.
            cal1.timeInMillis = timeStamp * 1000
            val date = cal1.time

            // Will check if token is going to expire in the next 5 minutes
            cal1.timeInMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5)
            val soon = cal1.time

            // A token that expires four minutes from now counts as expired here.
            return date.before(soon);

        } catch (e: Exception) {
            // A token that can't be read, or one with no exp, is treated as expired.
            return true
        }
    }
}
