/*
 * Pairs a user-facing revocation message with a separate telemetry text.
 */
package com.dortedex.authenticator.domain

data class SessionRevocationError(val message: String, val telemetryMessage: String)
