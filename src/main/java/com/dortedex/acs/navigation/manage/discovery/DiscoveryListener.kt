/*
 * Callback contract for reporting each discovered system location URL or a discovery failure.
 */
package com.dortedex.acs.navigation.manage.discovery

interface DiscoveryListener {
    fun onSystemFound(discoverySystemUrl: String)
    fun onDiscoveryError()
}
