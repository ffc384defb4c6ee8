/*
 * A fixed auth error whose user message reuses its telemetry text.
 */
package com.dortedex.authenticator.domain.valueobject

import com.dortedex.authenticator.domain.AuthError

data object CannotRenew : AuthError {
    override val telemetryMessage: String = "Cannot renew"
    override val message: String = telemetryMessage
}
