package app.location

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateFormatter {

    /**
     * Tried in order, with milliseconds first. X accepts Z or an offset such as +05:00.
     */
    private val inputPatterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX")

    /**
     * Shows an ISO-8601 time such as "2026-12-01T14:05:00Z" in the device's time zone, as
     * "Dec 1, 2026 2:05 PM"; text that is not such a time is shown as it is, and null as "".
     */
    fun formatTimestamp(timestamp: String?): String {
        if (timestamp == null) return ""
        for (pattern in inputPatterns) {
            // A new parser each time, because SimpleDateFormat is not thread-safe.
            val parser = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            try {
                val date = parser.parse(timestamp) ?: continue
                return SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(date)
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        return timestamp
    }
}
