package com.dortedex.discovery

import java.net.InetAddress

/**
 * This interface wraps a discovered service, and models it independent of
 * the underlying implementation and platform used
 */
interface MulticastDnsServiceInfo {
    /**
     *  Gets all ip addresses of the device.
     *
     *  @return all ip addresses of the device (Example: 192.168.0.3)
     */
    val addresses: List<InetAddress>
    /**
     *  Gets mac address of the device.
     *
     *  @return mac address of the device (Example: 00:00:5e:00:53:01)
     */
    val macAddress: String?
    /**
     *  Gets the port of the device.
     *
     *  @return port of the device
     */
    val port: Int
    /**
     *  Gets the name.
     *
     *  @return name of the device
     */
    val name: String
    /**
     *  Gets the type.
     *
     *  @return type of the device
     */
    val type: String
    /**
     *  Gets text attributes.
     *
     *  @return the text attributes of the device
     */
    val attributes: Map<String, ByteArray?>
}
