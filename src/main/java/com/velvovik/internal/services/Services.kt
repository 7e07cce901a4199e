package com.velvovik.internal.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** What the library reads of the app, the device and the user's choices. */
internal object Services {
    val contextService = ContextService()
    val deviceInfo = DeviceInfo(contextService)
    val privacy = PrivacySettings()
    private val network = NetworkService(contextService)

    /** The app's own id for its user; "" until the app sets one. */
    var userId = ""
    var isTestMode = false

    fun userId() = userId

    fun network() = network
}

/** Holds the app's context, which the app sets before it creates any agent. */
internal class ContextService {
    lateinit var context: Context
}

internal class NetworkService(private val contextService: ContextService) {
    /** The OpenRTB connection type: 0 unknown, 1 ethernet, 2 wifi, 3 cellular of unknown generation. */
    fun connectionType(): Int {
        val connectivity = contextService.context.getSystemService(ConnectivityManager::class.java)
        val capabilities = connectivity?.getNetworkCapabilities(connectivity.activeNetwork) ?: return 0
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 1
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 3
            else -> 0
        }
    }
}
