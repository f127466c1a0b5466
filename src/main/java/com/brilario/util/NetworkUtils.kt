package com.brilario.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.brilario.data.local.PreferencesManager

object NetworkUtils {

    /**
     * What keeps cloud mode from going on (no network connection, no server URL), or null when it can.
     */
    fun checkCloudModeRequirements(context: Context, preferencesManager: PreferencesManager): String? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return "No network connection. Cloud mode needs a network connection."
        }
        if (preferencesManager.serverUrl.isBlank()) {
            return "Cloud server URL is not set. Please configure it in Settings."
        }
        return null
    }
}
