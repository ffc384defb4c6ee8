/*
 * Reports remote-access connection problems from the proxy layer as analytics events through the
 * shared DataAnalyticsManager instance. Each hook method builds its optional parameter bundle and
 * logs one INFO event under the REMOTE_ACCESS category, naming the event with a private enum
 * constant.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import com.dortedex.acsproproxy.TelemetryHook
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId

class TelemetryAcsProProxy : TelemetryHook {
    private val analyticsManager = DataAnalyticsManager.getInstance()

    private enum class ACSEvent : Event {
        HEADER_VALIDATION_FAILED,
        SOCKET_CLOSED_WHEN_CONNECT
        ;

        // Evaluated once per constant when the enum is initialized.
        override val analyticsId: String = validEventId()
    }

    override fun logValidateHeadersFailed(reason: String) {
        val bundle = Bundle()
        bundle.putString(CoreParam.REASON, reason)
        analyticsManager.logEvent(
            CoreCategory.REMOTE_ACCESS,
            ACSEvent.HEADER_VALIDATION_FAILED,
            bundle,
            EventType.INFO,
        )
    }

    /**
     * No bundle is passed here because this event carries no reason.
     */
    override fun logSocketClosedWhenConnecting() {
        analyticsManager.logEvent(
            CoreCategory.REMOTE_ACCESS,
            ACSEvent.SOCKET_CLOSED_WHEN_CONNECT,
            EventType.INFO,
        )
    }
}
