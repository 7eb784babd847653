/*
 * Reports whether the device's network is connected or connecting, and returns null when
 * ConnectivityUtils finds no network info.
 */
package com.callador.atidriver.core.network.utils

import android.content.Context
import connectivity.ConnectivityUtils

open class NetworkUtils(val context: Context) {

    open fun isConnected(): Boolean? {
        ConnectivityUtils.getNetworkInfo(context)?.let {
            return it.isConnectedOrConnecting
        }
        return null
    }
}
