/*
 * A fixed auth error whose user message reuses its telemetry text.
 */
package com.dortedex.authenticator.domain


data object CannotRenew : AuthError {
    override val telemetryMessage: String = "Cannot renew"
    override val message: String = telemetryMessage
}
