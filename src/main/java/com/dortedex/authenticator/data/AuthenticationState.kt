/*
 * Closed set of serializable authentication states, so each state can round-trip through JSON for
 * storage.
 */
package com.dortedex.authenticator.data

import kotlinx.serialization.Serializable

@Serializable
internal sealed interface AuthenticationState {
    @Serializable
    data object HasNotAuthenticated : AuthenticationState

    @Serializable
    data object Authenticated: AuthenticationState

    @Serializable
    data object RefreshTokenExpired: AuthenticationState
}
