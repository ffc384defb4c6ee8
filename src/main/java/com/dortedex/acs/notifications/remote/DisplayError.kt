package com.dortedex.acs.notifications.remote

/**
 * Error types for notification display failures.
 *
 * These errors represent conditions where a notification was received
 * but could not be displayed due to user preferences or system state.
 *
 */
sealed class DisplayError(
    reason: String,
) : RemoteEventV2TraceError(reason) {
    // region User preferences

    /**
     * When the user has blocked custom notifications.
     */
    object CustomNotificationsBlocked : DisplayError("Custom notifications blocked")

    /**
     * When the user has blocked all app notifications.
     */
    object AllNotificationsBlocked : DisplayError("All notifications blocked")

    // endregion

    // region Intercom

    /**
     * When the user has blocked intercom notifications.
     */
    object IntercomBlocked : DisplayError("Intercom notifications blocked")

    /**
     * When the user has blocked "Call ended" intercom notifications.
     */
    object CallEndedBlocked : DisplayError("Notifications for call ended blocked")

    /**
     * When the user has blocked "Answered by other" intercom notifications.
     */
    object AnsweredByOtherBlocked : DisplayError("Notifications for answered by others blocked")

    /**
     * When the user has blocked "Missed call" intercom notifications.
     */
    object MissedCallBlocked : DisplayError("Notifications for missed call blocked")

    /**
     * When the intercom state is not handled.
     * [state] The unhandled intercom state.
     */
    class UnhandledIntercomState(
        val state: String,
    ) : DisplayError("Unhandled intercom state: $state")

    // endregion
}
