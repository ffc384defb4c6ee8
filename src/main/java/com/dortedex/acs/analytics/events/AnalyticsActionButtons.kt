/*
 * Reports the outcome of on-screen action buttons to analytics, choosing the destination from the
 * parent view the instance was built with. A Boolean outcome becomes a success rate of 100 or 0.
 * Presses in live view become a FEATURE event, while presses at the door station are passed to
 * AnalyticsDoorstation instead. Fetch results for both views are sent as INFO events under the
 * category that matches the view.
 */
package com.dortedex.acs.analytics.events

import com.dortedex.acs.notifications.doorstation.AnalyticsDoorstation
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsParentView
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId

class AnalyticsActionButtons(val parentView: OnScreenButtonsParentView) {
    fun logActionButtonPressed(isSuccess: Boolean) {
        // Encoded as a percentage so averaged values read as a success rate; for example, three
        // successes and one failure average to 75.
        val successRate = if (isSuccess) 100 else 0
        when (parentView) {
            OnScreenButtonsParentView.LIVE_VIEW ->
                DataAnalyticsManager
                .getInstance()
                .logEvent(
                    CoreCategory.LIVE_VIEW,
                    ABEvent.ACTION_BUTTON,
                    ABParam.SUCCESS_RATE,
                    successRate,
                    EventType.FEATURE
                )
            // Door station presses are not sent to DataAnalyticsManager here; only the rate is
            // handed to AnalyticsDoorstation.
            OnScreenButtonsParentView.DOOR_STATION ->
                AnalyticsDoorstation.addUnlockDoorAttempt(successRate)
        }
    }

    /**
     * Uses the same 0 or 100 encoding as presses, but both views log directly through
     * logForCategory.
     */
    fun logActionButtonsFetched(isSuccess: Boolean) {
        val successRate = if (isSuccess) 100 else 0
        when (parentView) {
            OnScreenButtonsParentView.LIVE_VIEW ->
                logForCategory(CoreCategory.LIVE_VIEW, successRate)
            OnScreenButtonsParentView.DOOR_STATION ->
                logForCategory(CoreCategory.DOOR_STATION, successRate)
        }
    }

    /**
     * Shared by both branches of logActionButtonsFetched; only the category differs, and the event
     * type is INFO rather than FEATURE.
     */
    private fun logForCategory(category: CoreCategory, successRate: Int) {
        DataAnalyticsManager
            .getInstance()
            .logEvent(
                category,
                ABEvent.ACTION_BUTTON_FETCH,
                ABParam.SUCCESS_RATE,
                successRate,
                EventType.INFO
            )
    }

    /**
     * ACTION_BUTTON is used for live-view presses and ACTION_BUTTON_FETCH for fetch results.
     */
    private enum class ABEvent : Event {
        ACTION_BUTTON,
        ACTION_BUTTON_FETCH;

        override val analyticsId: String = validEventId()
    }

    private enum class ABParam : Param {
        SUCCESS_RATE;

        override val analyticsId: String = validParamId()
    }
}
