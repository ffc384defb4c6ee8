package com.dortedex.acs.extensions

import com.dortedex.acs.data.SystemInfo
import com.dortedex.discovery.MulticastDnsServiceInfo
import com.dortedex.discovery.extensions.firstNonLinkLocalAsString

/**
 * This extension will transform a MulticastDnsServiceInfo to a SystemInfo with name, address
 * and port set, marked as not port mapped.
 *
 * The port is always set to the device's port + 4.
 *
 * @return The SystemInfo object.
 */
internal fun MulticastDnsServiceInfo.toSystemInfo(): SystemInfo =
    SystemInfo.Builder()
        .address(addresses.firstNonLinkLocalAsString())
        .port(port + SystemInfo.MOBILE_PORT_OFFSET)
        .name(name)
        .isPortMapped(false)
        .build()
