package com.dortedex.acs.analytics.events

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType

/**
 * Analytics helper class for MyAxis events
 */
object AnalyticsMyAxis {

    /**
     * How the app reaches the current system: through secure remote access v2, or locally.
     */
    enum class SraVersion {
        V2,
        None,
    }

    /**
     * MyAxis Sign-In
     */
    fun logSignInEvent() {
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.REMOTE_ACCESS,
            ACSEvent.SIGN_IN,
            EventType.FEATURE
        )
    }

    /**
     * MyAxis Sign-Out
     */
    fun logSignOutEvent() {
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.REMOTE_ACCESS,
            ACSEvent.SIGN_OUT,
            EventType.FEATURE
        )
    }

    /**
     * Logged under REMOTE_ACCESS with no parameters, like sign-in and sign-out, so only the event
     * name tells these three apart.
     */
    fun logInvalidCredentials() {
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.REMOTE_ACCESS,
            ACSEvent.INVALID_CREDENTIALS,
            EventType.FEATURE
        )
    }

    /**
     * Each entry's analytics id comes from validEventId(), so renaming an entry can change the
     * logged name.
     */
    private enum class ACSEvent : Event {
        // MyAxis Invalid Credentials
        INVALID_CREDENTIALS,
        // MyAxis Sign In Success
        SIGN_IN,
        // MyAxis Sign Out Manually
        SIGN_OUT;

        override val analyticsId: String = validEventId()
    }
}
