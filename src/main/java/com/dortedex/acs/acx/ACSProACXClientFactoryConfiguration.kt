/*
 * Supplies the Apollo client factory with its access token, environment, user agent and logging
 * level, each as a lambda that the factory can call later. Every getter builds a fresh lambda, so
 * values are read each time one is invoked rather than once at construction. The token is fetched
 * on the injected IO dispatcher.
 */
package com.dortedex.acs.acx

import com.dortedex.acs.StagingToggle
import com.dortedex.acs.utilities.UserAgentHeaderFactory
import com.dortedex.acx.apollo.ACXApolloClientFactory
import com.dortedex.acx.apollo.ACXEnvironment
import com.dortedex.auth.AxisAuthenticator
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.UserAgent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ACSProACXClientFactoryConfiguration(
    private val userAgentHeaderFactory: UserAgentHeaderFactory = UserAgentHeaderFactory(),
    private val authenticator: AxisAuthenticator = AxisAuthenticator.instance,
    private val stagingToggle: StagingToggle = StagingToggle(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    override val tracingRepository: () -> TracingRepository
) : ACXApolloClientFactory.Configuration {
    /**
     * The authenticator call runs inside withContext on ioDispatcher, so callers on any dispatcher
     * can invoke this suspend lambda.
     */
    override val accessToken: suspend () -> String
        get() = {
            withContext(ioDispatcher) {
                authenticator.getAccessToken() ?: ""
            }
        }
    /**
     * The staging toggle is checked on every invocation, so flipping it changes the environment
     * for later calls without rebuilding this object.
     */
    override val environment: () -> ACXEnvironment
        get() = {
            if (stagingToggle.enabled) ACXEnvironment.Stage else ACXEnvironment.Production
        }
    override val userAgent: () -> UserAgent
        get() = {
            userAgentHeaderFactory.create()
        }
    override val loggingLevel: () -> LoggingLevel
        get() = {
            LoggingLevel.Debug
        }
}
