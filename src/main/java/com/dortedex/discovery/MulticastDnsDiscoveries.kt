/*
 * Picks a concrete multicast DNS discovery implementation for a requested capability set. Only the
 * NSD-based implementation is offered: if its capabilities cover the request, it is built from the
 * application context's NSD and Wi-Fi system services, otherwise an IllegalArgumentException is
 * thrown.
 */
package com.dortedex.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.wifi.WifiManager
import com.dortedex.discovery.nsd.NsdDiscovery

/* package */ object MulticastDnsDiscoveries {
    fun getDiscovery(
        context: Context,
        capabilities: Set<MulticastDnsDiscovery.DiscoveryCapabilities>
    ): MulticastDnsDiscovery {
        return when {
            NsdDiscovery.CAPABILITIES.containsAll(capabilities) -> {
                val nsdManager =
                    context
                        .applicationContext
                        .getSystemService(Context.NSD_SERVICE) as? NsdManager
                val wifiManager =
                    context
                        .applicationContext
                        .getSystemService(Context.WIFI_SERVICE) as? WifiManager

                when {
                    // Both system services are required; if either is unavailable, error() throws
                    // an IllegalStateException.
                    nsdManager != null && wifiManager != null ->
                        NsdDiscovery(nsdManager, wifiManager)

                    else ->
                        error("Could not obtain NSD_SERVICE or WIFI_SERVICE")
                }
            }

            else ->
                throw IllegalArgumentException("Could not find discovery with requested capabilities: $capabilities")
        }
    }
}
