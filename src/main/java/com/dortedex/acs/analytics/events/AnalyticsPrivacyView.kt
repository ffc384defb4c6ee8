/*
 * Sends privacy screen actions to the analytics manager under the PRIVACY category. Opening the
 * policy sends one event, and a consent choice sends one of two others.
 */
package com.dortedex.acs.analytics.events

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsPrivacyView {

    private enum class ACSEvent : Event {
        POLICY,
        OPT_IN,
        OPT_OUT;

        override val analyticsId = validEventId()
    }

    fun logPrivacyPolicyPressed() {
        val category = CoreCategory.PRIVACY
        val event = ACSEvent.POLICY
        DataAnalyticsManager.getInstance().logEvent(category, event, EventType.FEATURE)
    }

    /**
     * true sends OPT_IN and false sends OPT_OUT, so each call sends exactly one event.
     */
    fun logPrivacyPref(isAllowed: Boolean) {
        if (isAllowed) {
            val category = CoreCategory.PRIVACY
            val event = ACSEvent.OPT_IN
            DataAnalyticsManager.getInstance().logEvent(category, event, EventType.FEATURE)
        } else {
            val category = CoreCategory.PRIVACY
            val event = ACSEvent.OPT_OUT
            DataAnalyticsManager.getInstance().logEvent(category, event, EventType.FEATURE)
        }
    }
}
