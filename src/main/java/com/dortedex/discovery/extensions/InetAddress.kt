/*
 * Turns addresses into host strings, skipping link-local entries when picking from a list.
 */
package com.dortedex.discovery.extensions

import java.net.InetAddress
import java.net.InetSocketAddress

fun InetAddress.hostAsString(): String {
    val address = InetSocketAddress(this, 0)
    return if (address.isUnresolved) address.hostName else address.address.hostAddress
}

/**
 * Yields null when the list is empty or every entry is link-local.
 */
fun List<InetAddress>.firstNonLinkLocalAsString() = firstOrNull { !it.isLinkLocalAddress }?.hostAsString()
