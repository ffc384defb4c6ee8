/*
 * Adapts a platform NsdServiceInfo to MulticastDnsServiceInfo by reading every property from the
 * wrapped object on each access, so each value reflects the object at the time it is read.
 */
package com.dortedex.discovery.nsd

import android.net.nsd.NsdServiceInfo
import android.os.Build

import com.dortedex.discovery.MulticastDnsServiceInfo

import java.net.InetAddress
import java.util.Locale

import kotlin.text.Charsets

/**
 * A [MulticastDnsServiceInfo] implementation wrapping the native [NsdServiceInfo] class.
 * Each [NsdServiceInfo] instance should only represent the information of a *single* service.
 */
class NsdMulticastDnsServiceInfo(private val nsdServiceInfo: NsdServiceInfo) : MulticastDnsServiceInfo {

    override val name: String
        get() = nsdServiceInfo.serviceName

    /**
     * Decodes the TXT value as UTF-8 and uppercases it with Locale.US, so "aa:bb" becomes "AA:BB".
     * It is null when the key is missing or has no value.
     */
    override val macAddress: String?
        get() = nsdServiceInfo.attributes[MAC_ADDRESS_KEY]?.toString(Charsets.UTF_8)?.uppercase(Locale.US)

    /**
     * API 34 and above gives all host addresses. Below that, the list holds the single host, or is
     * empty when host is null.
     */
    override val addresses: List<InetAddress>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            nsdServiceInfo.hostAddresses
        } else {
            listOfNotNull(nsdServiceInfo.host)
        }

    override val port: Int
        get() = nsdServiceInfo.port

    override val type: String
        get() = nsdServiceInfo.serviceType

    override val attributes: Map<String, ByteArray>
        get() = nsdServiceInfo.attributes

    override fun toString(): String {
        return "NsdMulticastDnsServiceInfo{" +
                "nsdServiceInfo=" + nsdServiceInfo +
                "}"
    }

    companion object {
        private const val MAC_ADDRESS_KEY = "macaddress"
    }
}
