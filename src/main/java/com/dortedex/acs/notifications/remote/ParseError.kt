package com.dortedex.acs.notifications.remote

/**
 * Error types for FCM message parsing failures.
 *
 * Each subclass represents a specific parse failure scenario.
 *
 */
sealed class ParseError(
    reason: String,
) : RemoteEventV2TraceError(reason) {
    /** When the traceparent field is missing or invalid. */
    class InvalidTraceparent(
        traceparent: String,
    ) : ParseError("Invalid traceparent: $traceparent")

    /** When JSON deserialization fails. */
    class InvalidJson(
        json: String,
        val exception: Exception,
    ) : ParseError("JSON decoding failed: $json")
}
