/*
 * Supplies VmsApiApolloClientFactory with the access token, environment, user agent, timeouts and
 * logging level. Most values are lambdas that run when the factory calls them, so the staging
 * toggle and the user agent are read fresh on each call. The token is fetched on ioDispatcher.
 */
package com.dortedex.acs.vmsapi

import com.dortedex.acs.StagingToggle
import com.dortedex.acs.utilities.UserAgentHeaderFactory
import com.dortedex.auth.AxisAuthenticator
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.UserAgent
import com.dortedex.vmsapi.apollo.VmsApiApolloClientFactory
import com.dortedex.vmsapi.apollo.VmsApiEnvironment

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * tracingRepository has no default and must be passed in. The other dependencies default to the
 * shared authenticator, new helper instances and Dispatchers.IO.
 */
class VmsApiClientFactoryConfiguration(
    private val authenticator: AxisAuthenticator = AxisAuthenticator.instance,
    private val userAgentHeaderFactory: UserAgentHeaderFactory = UserAgentHeaderFactory(),
    private val stagingToggle: StagingToggle = StagingToggle(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    override val tracingRepository: () -> TracingRepository
) : VmsApiApolloClientFactory.Configuration {
    /**
     * Each access builds a new suspend lambda that looks up the token on ioDispatcher. A missing
     * token becomes an empty string instead of throwing.
     */
    override val accessToken: suspend () -> String get() = suspend { withContext(ioDispatcher) {
        authenticator.getAccessToken() ?: ""
    } }

    override val environment: () -> VmsApiEnvironment get() = {
        when {
            stagingToggle.enabled -> VmsApiEnvironment.Stage
            else -> VmsApiEnvironment.Production
        }
    }

    override val userAgent: () -> UserAgent get() = { userAgentHeaderFactory.create() }
    /**
     * Connect and read timeouts share REQUEST_TIMEOUT, which is 30_000 ms, or 30 seconds.
     */
    override val connectTimeoutMs: Long get() = REQUEST_TIMEOUT
    override val readTimeoutMs: Long get() = REQUEST_TIMEOUT
    /**
     * Debug is returned whether staging or production is selected.
     */
    override val loggingLevel: () -> LoggingLevel get() = { LoggingLevel.Debug }

    companion object {
        private const val REQUEST_TIMEOUT = 30_000L
    }
}
