/*
 * Closed set of authentication failures, each with a user-facing message and a telemetryMessage;
 * fixed cases reuse one text for both, while wrapped errors derive one from the other.
 */
package com.dortedex.authenticator.domain

sealed interface AuthError {
    val message: String
    val telemetryMessage: String

    data object UserCancelled : AuthError {
        override val telemetryMessage = "User cancelled the authentication attempt"
        override val message = telemetryMessage
    }
    data class InternalError(
        override val message: String
    ) : AuthError {
        override val telemetryMessage = message
    }
    data class UnderlyingError(
        val cause: Throwable,
        override val telemetryMessage: String,
    ) : AuthError {
        /**
         * Prefers the throwable's own message; a cause whose message is null falls back to the
         * telemetry text.
         */
        override val message: String = cause.message ?: telemetryMessage
    }
    data object NoBrowserFound : AuthError {
        override val telemetryMessage = "No compatible browser found on the device"
        override val message: String = telemetryMessage
    }
}
