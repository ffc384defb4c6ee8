/*
 * Bridges connection-quality updates into analytics: after registerForConnectionChanges hands this
 * singleton to ConnectionQualityManager, each change it reports is logged as a general
 * "qualitychanged" INFO event, with the quality's toString under connection_quality.
 */
package com.dortedex.acs.analytics.events

import com.dortedex.lib.analytics.ConnectionQualityManager
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.constants.EventType
import com.facebook.network.connectionclass.ConnectionQuality

object AnalyticsConnectionQualityListener : ConnectionQualityManager.ConnectionQualityListener {
    override fun connectionChanged(newQuality: ConnectionQuality) {
        DataAnalyticsManager.getInstance().logEvent(
                EventBuilder.getEvent("general", Event.QUALITY_CHANGED),
                Param.CONNECTION_QUALITY,
                newQuality.toString(),
                EventType.INFO
        )
    }

    fun registerForConnectionChanges() {
        ConnectionQualityManager.registerForConnectionQualityChange(this)
    }

    fun unregisterForConnectionChanges() {
        // Unlike registration, no listener is passed here, so the removal does not name this
        // object.
        ConnectionQualityManager.unregisterForConnectionQualityChange()
    }

    internal object Event {
        const val QUALITY_CHANGED = "qualitychanged"
    }

    internal object Param {
        const val CONNECTION_QUALITY = "connection_quality"
    }
}
