/*
 * Maps each session pair to an Authenticator.State and emits it downstream; a loaded pair maps by
 * its state and carries the identity from its ID token, except when the user never signed in.
 */
package com.dortedex.authenticator.domain

import com.dortedex.authenticator.data.AuthenticationState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class AuthStateCollector(
    private val collector: FlowCollector<Authenticator.State>,
    private val authenticator: AppAuthAuthenticator,
) : FlowCollector<AppAuthAuthenticator.AuthAndState?> {
    override suspend fun emit(value: AppAuthAuthenticator.AuthAndState?) {
        collector.emit(
            if (value != null) {
                val identity = value.authData?.idToken.toIdentity()
                when (value.state) {
                    AuthenticationState.Authenticated -> Authenticator.State.Authenticated(identity)
                    AuthenticationState.HasNotAuthenticated -> Authenticator.State.NotAuthenticated(null)
                    AuthenticationState.RefreshTokenExpired -> Authenticator.State.NotAuthenticated(identity)
                }
            } else {
                // A null pair means memory has not been loaded yet, so this reads the first stored
                // value; any stored data counts as Authenticated, whatever state was stored with
                // it.
                val currentAuthData = authenticator.authStorage.authAndState.first().first
                if (currentAuthData == null) {
                    Authenticator.State.NotAuthenticated(null)
                } else {
                    Authenticator.State.Authenticated(currentAuthData.idToken.toIdentity())
                }
            },
        )
    }
}
