/*
 * Reads the active network from ConnectivityManager. isConnected is true only when an active
 * network exists and is connected; any exception gives false. getNetworkType maps an available
 * network to "wifi" or "mobile", and returns "UNKNOWN" for any other type or for no network.
 */
package net.alrozo.spacebox.wecashlibrary.util

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtil {
    companion object {
        fun isConnected(context: Context): Boolean {
            try {
                val info =
                    (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                return info != null && info.isConnected
            } catch (e: Exception) {
            }

            return false
        }

        fun getNetworkType(context: Context): String {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo

            // Uses isAvailable, not isConnected, so a network that is available but still
            // connecting is already reported as "wifi" or "mobile".
            return if (info != null && info.isAvailable) {
                if (info.type == ConnectivityManager.TYPE_WIFI) {
                    "wifi"
                } else if(info.type == ConnectivityManager.TYPE_MOBILE) {
                    "mobile"
                } else {
                    "UNKNOWN"
                }
            } else {
                "UNKNOWN"
            }
        }
    }
}
