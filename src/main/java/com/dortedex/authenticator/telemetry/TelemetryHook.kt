package com.dortedex.authenticator.telemetry

import com.dortedex.authenticator.domain.AuthError
import com.dortedex.authenticator.domain.SessionRevocationError
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.domain.valueobject.RedirectInfo
import com.dortedex.authenticator.domain.valueobject.StorageType

/** Observability callbacks for authentication lifecycle events. */
interface TelemetryHook {
    /** Called when token storage is created. */
    fun onAuthStorageCreated(storageType: StorageType) {}

    /** Called when authentication completes. */
    fun onAuthenticate(result: AuthResult<out AuthError, Unit>) {}

    /** Called when session token refresh completes. */
    fun onTokenRefresh(result: AuthResult<out AuthError, Unit>) {}

    /** Called when the session expires. */
    fun onSessionExpire() {}

    /** Called when session revocation completes. */
    fun onRevokeSession(result: AuthResult<SessionRevocationError, Unit>) {}

    /** Called when a redirect is received. */
    fun onRedirect(redirectInfo: RedirectInfo) {}
}
