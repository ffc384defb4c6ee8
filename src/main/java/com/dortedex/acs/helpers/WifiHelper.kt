package com.dortedex.acs.helpers

import android.content.Context
import android.net.wifi.WifiManager
import com.dortedex.acs.application.AcsApplication
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The Wi-Fi network the device is on and its own addresses, for the per-network rules of local
 * notifications and for problem reports.
 */
object WifiHelper {
    private const val UNKNOWN_SSID = "<unknown ssid>"

    /**
     * The current Wi-Fi network's name without quotes, or null when there is none or it can't be
     * read (reading it needs the location permission).
     */
    @Suppress("DEPRECATION")
    fun getNetworkSSID(): String? {
        val wifiManager = AcsApplication.context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return null
        val ssid = wifiManager.connectionInfo?.ssid ?: return null
        return ssid.removeSurrounding("\"").takeIf { it.isNotEmpty() && it != UNKNOWN_SSID }
    }

    val networkSSID: String?
        @JvmName("networkSSID") get() = getNetworkSSID()

    /**
     * The device's IPv4 addresses, loopback left out.
     */
    fun getLocalIPs(): List<String> = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .filter { it is Inet4Address && !it.isLoopbackAddress }
            .mapNotNull { it.hostAddress }
    } catch (e: Exception) {
        emptyList()
    }

    fun getLocalIP(): String = getLocalIPs().firstOrNull() ?: ""
}
