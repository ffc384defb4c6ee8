/*
 * Follows network connection quality from the Facebook connection-class library and forwards
 * changes to one listener. Registering stores the listener, subscribes this singleton to
 * ConnectionClassManager and starts bandwidth sampling; unregistering undoes those steps and
 * clears the listener. Reported states pass on only when they differ from the stored quality.
 */
package com.dortedex.lib.analytics

import com.dortedex.lib.log.AxisLog
import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.facebook.network.connectionclass.DeviceBandwidthSampler

object ConnectionQualityManager : ConnectionClassManager.ConnectionClassStateChangeListener {

    /**
     * Holds one listener at a time, so a later registration replaces the earlier one.
     */
    var connectionQualityListener: ConnectionQualityListener? = null

    /**
     * Currently established quality
     */
    var connectionQuality: ConnectionQuality = ConnectionQuality.UNKNOWN

    override fun onBandwidthStateChange(bandwidthState: ConnectionQuality) {
        // With no listener set, changes are dropped and connectionQuality is not updated, so it
        // can stay UNKNOWN or stale.
        if (connectionQuality != bandwidthState && connectionQualityListener != null) {
            AxisLog.d("Connection quality has changed from $connectionQuality to -> $bandwidthState")
            // The listener runs before the field is updated, so reading connectionQuality inside
            // the callback gives the previous value.
            this.connectionQualityListener?.connectionChanged(bandwidthState)
            this.connectionQuality = bandwidthState

        }
    }

    /**
     * Registers for receiving notifications when connection quality changes
     */
    fun registerForConnectionQualityChange(connectionQualityListener: ConnectionQualityListener) {
        AxisLog.d("Registered as listener for connection changes")
        this.connectionQualityListener = connectionQualityListener
        ConnectionClassManager.getInstance().register(this)
        DeviceBandwidthSampler.getInstance().startSampling()
    }

    /**
     * Unregisters from connection quality notifications
     */
    fun unregisterForConnectionQualityChange() {
        AxisLog.d("Unregistered as listener for connection changes")
        DeviceBandwidthSampler.getInstance().stopSampling()
        ConnectionClassManager.getInstance().remove(this)
        this.connectionQualityListener = null
    }
    /**
     * Exposes callback for receiving connection quality state changes
     */
    interface ConnectionQualityListener {
        /**
         * @param newQuality New connection quality
         */
        fun connectionChanged(newQuality: ConnectionQuality)
    }

}
