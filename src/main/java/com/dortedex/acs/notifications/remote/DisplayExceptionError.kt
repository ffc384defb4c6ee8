package com.dortedex.acs.notifications.remote

/**
 * Exception-based notification display errors.
 *
 * These errors represent an unexpected exception that occurred during notification handling.
 *
 * This is a sealed subclass of [DisplayError] that carries the causing exception.
 *
 */
sealed class DisplayExceptionError(
    reason: String,
    val exception: Exception,
) : DisplayError(reason) {
    /** When an exception occurs while verifying the current SRA system state. */
    class VerifySystemFailed(
        exception: Exception,
    ) : DisplayExceptionError("Failed to verify system", exception)

    /** When an exception occurs while handling an intercom notification. */
    class HandleIntercomNotificationFailed(
        exception: Exception,
    ) : DisplayExceptionError("Failed to handle intercom notification", exception)

    /** When an exception occurs while handling a custom notification. */
    class HandleCustomNotificationFailed(
        exception: Exception,
    ) : DisplayExceptionError("Failed to handle custom notification", exception)
}
