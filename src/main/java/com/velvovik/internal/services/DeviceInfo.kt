package com.velvovik.internal.services

import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.Locale

/**
 * What the device and the app tell of themselves, read from Android through the app's context;
 * null where the device has no answer.
 */
internal class DeviceInfo(private val contextService: ContextService) {
    private val context get() = contextService.context
    private val telephony get() = context.getSystemService(TelephonyManager::class.java)

    /** The MD5 of the Android id, as OpenRTB's dpidmd5 takes it. */
    fun deviceId(): String? = deviceIFV()?.let { id ->
        MessageDigest.getInstance("MD5").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** The advertising id comes only from Google Play services, which can't be had here. */
    fun deviceIFA(): String? = null

    /** The Android id, which Android keeps apart for each app signer: the id for the vendor. */
    fun deviceIFV(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    fun deviceIPv4(): String? = address<Inet4Address>()

    fun deviceIPv6(): String? = address<Inet6Address>()

    private inline fun <reified T : InetAddress> address(): String? =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is T && !it.isLoopbackAddress && !it.isLinkLocalAddress }?.hostAddress

    /** 1 when the app may not send cleartext, so that only secure ads can be served. */
    fun secureRequest(): Int = if (NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted) 0 else 1

    /** The package of the store that installed the app. */
    @Suppress("DEPRECATION")
    fun deviceStoreId(): String? = context.packageManager.getInstallerPackageName(context.packageName)

    fun applicationName(): String? = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun applicationVersion(): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /** The country of the mobile network, or else of the SIM, in ISO 3166-1 alpha-3 as OpenRTB takes it. */
    fun deviceCountry(): String? {
        val iso = telephony?.networkCountryIso.orEmpty().ifEmpty { telephony?.simCountryIso.orEmpty() }
        return if (iso.isEmpty()) null else Locale("", iso).isO3Country
    }

    fun userAgent(): String? = WebSettings.getDefaultUserAgent(context)

    /** Tracking is limited while there is no advertising id to track with. */
    fun deviceLimitAdTracking(): Int = if (deviceIFA() == null) 1 else 0

    /** The OpenRTB device type: 5 a tablet, 4 a phone. */
    fun deviceTypeOpenRTB(): Int = if (context.resources.configuration.smallestScreenWidthDp >= 600) 5 else 4

    fun mobileOperatorName(): String? = telephony?.networkOperatorName?.ifEmpty { null }
}
