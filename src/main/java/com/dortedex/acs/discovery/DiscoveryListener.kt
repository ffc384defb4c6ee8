package com.dortedex.acs.discovery

/**
 * Callbacks from SSDPDiscoveryTask for each new system URL and for failures.
 */
interface DiscoveryListener {
    fun onSystemFound(discoverySystemUrl: String)
    fun onDiscoveryError()
}
