package com.dortedex.acs.notifications.remote

/**
 * Sealed class representing errors that can occur during RemoteEventV2 operations.
 *
 * These errors capture failure scenarios when parsing or displaying
 * RemoteEvent v2 messages.
 *
 */
sealed class RemoteEventV2TraceError(
    val reason: String,
)
