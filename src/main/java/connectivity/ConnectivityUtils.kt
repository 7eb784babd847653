package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

/**
 * Each call reads the current active network; nothing is cached between calls.
 */
object ConnectivityUtils {

    /** The active network, or null when there is none. */
    @Suppress("DEPRECATION")
    fun getNetworkInfo(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
}
