/*
 * Tracks how the app reaches the current system and records this as the ConnectionSubtype user
 * property. For a system without remote access, the subtype is worked out once from its address
 * and port-mapping flag. For a remote system, the object registers as a LocalProxy data-channel
 * listener and records P2P or TURN each time a channel connects. currentConnectionType caches the
 * last value sent, so a repeated value is not pushed again. A registration lasts until
 * unregisterConnectionSubtype is called.
 */
package com.dortedex.acs.analytics.events

import android.net.Uri

import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.remoteaccess.proxy.LocalProxy
import com.dortedex.lib.remoteaccess.turn.DataChannel

object AnalyticsConnectionSubtype : LocalProxy.DataChannelListener {

    /**
     * Starts as "none", which matches no ConnectionSubtype constant, so the first real subtype is
     * always sent.
     */
    var currentConnectionType = "none"

    /**
     * A null system does nothing and leaves the previous property value in place.
     */
    fun setupConnectionSubtype(system: SystemInfo?) {
        if (system != null) {
            if (system.hasRemoteAccess()) {
                LocalProxy.registerDataChannelListener(this)
            } else {
                setConnectionSubtypeUserProperty(getConnectionSubtypeLocal(system))
            }
        }
    }

    fun unregisterConnectionSubtype() {
        LocalProxy.unregisterDataChannelListener(this)
    }

    override fun onDataChannelConnected(connectionSubtype: DataChannel.ConnectionType, uri: Uri?) {
        when (connectionSubtype) {
             DataChannel.ConnectionType.P2P -> setConnectionSubtypeUserProperty(ConnectionSubtype.CONNECTION_SUBTYPE_P2P)
             DataChannel.ConnectionType.TURN -> setConnectionSubtypeUserProperty(ConnectionSubtype.CONNECTION_SUBTYPE_TURN)
        }
    }

    /**
     * A disconnect changes neither the user property nor the cached value.
     */
    override fun onDataChannelDisconnected(uri: Uri?) {}

    // Differentiates a local connection between hostname,
    // port-mapped address and local ip address.
    private fun getConnectionSubtypeLocal(system: SystemInfo): String = if (usesHostName(system.address))
        ConnectionSubtype.CONNECTION_SUBTYPE_LOCAL_HOSTNAME
    else if (system.isPortMapped)
        ConnectionSubtype.CONNECTION_SUBTYPE_PORT_MAPPED_IP
    else ConnectionSubtype.CONNECTION_SUBTYPE_LOCAL_LOCAL_IP

    private fun connectionTypeHasChanged(newConnectionType: String): Boolean {
        return currentConnectionType != newConnectionType
    }

    /**
     * Example: two P2P connections in a row set the property once; a TURN connection after them
     * sets it again.
     */
    private fun setConnectionSubtypeUserProperty(connectionSubtype: String) {
        if (connectionTypeHasChanged(connectionSubtype)) {
            currentConnectionType = connectionSubtype
            DataAnalyticsManager.getInstance().setUserProperty(
                UserProperty.CONNECTION_SUBTYPE,
                currentConnectionType
            )
        }
    }



    /**
     * Any address without exactly four dot-separated parts counts as a hostname, for example a
     * two-part local name or an address with no dots. Four parts count as a hostname only if one
     * of them fails to parse as an Int.
     */
    private fun usesHostName(address: String): Boolean {
        val split = address.split('.')

        if (split.size == 4) {
            for (octet in split) {
                if (octet.toIntOrNull() == null) {
                    // This is a hostname since it is not an integer
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Values written to the ConnectionSubtype user property.
     */
    object ConnectionSubtype {
        const val CONNECTION_SUBTYPE_LOCAL_HOSTNAME = "local_hostname"
        const val CONNECTION_SUBTYPE_LOCAL_LOCAL_IP = "local_local_ip"
        const val CONNECTION_SUBTYPE_PORT_MAPPED_IP = "local_portmapped"
        const val CONNECTION_SUBTYPE_P2P = "remote_p2p"
        const val CONNECTION_SUBTYPE_TURN = "remote_turn"
    }

    object UserProperty {
        const val CONNECTION_SUBTYPE = "ConnectionSubtype"
    }
}
