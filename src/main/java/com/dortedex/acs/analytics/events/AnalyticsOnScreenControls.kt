/*
 * Logs an on-screen-controls trigger as a feature event, filed under the live-view or door-station
 * analytics category according to the parent view given at construction.
 */
package com.dortedex.acs.analytics.events

import com.dortedex.acs.onscreenbuttons.OnScreenButtonsParentView
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType

class AnalyticsOnScreenControls(private val parentView: OnScreenButtonsParentView) {
    /**
     * Unlike the notification-list logger, this calls logEvent directly on the caller's thread.
     */
    fun logOnScreenControlsTriggered() {
        // The same event constant is used for both screens, so only the category tells the two
        // apart.
        when (parentView) {
            OnScreenButtonsParentView.LIVE_VIEW -> {
                DataAnalyticsManager.getInstance().logEvent(
                    CoreCategory.LIVE_VIEW,
                    ACSEvent.OSC_TRIGGERED,
                    EventType.FEATURE
                )
            }

            OnScreenButtonsParentView.DOOR_STATION -> {
                DataAnalyticsManager.getInstance().logEvent(
                    CoreCategory.DOOR_STATION,
                    ACSEvent.OSC_TRIGGERED,
                    EventType.FEATURE
                )
            }
        }
    }

    private enum class ACSEvent : Event {
        OSC_TRIGGERED;

        override val analyticsId: String = validEventId()
    }
}
