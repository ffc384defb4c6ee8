/*
 * Wraps a flow of session pairs so that AuthStateCollector maps every collected value to a public
 * Authenticator.State.
 */
package com.dortedex.authenticator.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AuthStateFlow(
    private val upstream: Flow<AppAuthAuthenticator.AuthAndState?>,
    private val authenticator: AppAuthAuthenticator,
) : Flow<Authenticator.State> {
    override suspend fun collect(collector: FlowCollector<Authenticator.State>) {
        upstream.collect(AuthStateCollector(collector, authenticator))
    }
}
