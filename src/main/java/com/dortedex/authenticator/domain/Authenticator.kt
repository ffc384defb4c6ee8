/*
 * Contract for signing in: callers observe State through a Flow, start sign-in, fetch access
 * tokens and end sessions, with fallible calls returning an AuthResult holding either an AuthError
 * or a value.
 */
package com.dortedex.authenticator.domain

import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy

import kotlinx.coroutines.flow.Flow

interface Authenticator {
    val authState: Flow<State>
    suspend fun authenticate(): AuthResult<AuthError, AuthData>
    suspend fun migrateExistingSession(refreshToken: String, idToken: String? = null)
    suspend fun getAccessToken(): AuthResult<AuthError, String>
    suspend fun revokeSession(strategy: RevocationStrategy = RevocationStrategy.DiscardLocal)
    fun resetCancelCooldown()

    sealed interface State {
        data class Authenticated(val identity: Identity): State
        // Identity is nullable here, unlike Authenticated, so a signed-out state may carry no
        // known user.
        data class NotAuthenticated(val identity: Identity?): State
    }
}
