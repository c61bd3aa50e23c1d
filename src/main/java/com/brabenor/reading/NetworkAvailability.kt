/*
 * Reports whether the active network has internet capability, returning false when there is no
 * connectivity service or no capabilities are returned for the active network.
 */
package com.brabenor.reading

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

internal fun hasInternetNetwork(context: Context): Boolean {
    val manager = context.getSystemService(ConnectivityManager::class.java) ?: return false
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
