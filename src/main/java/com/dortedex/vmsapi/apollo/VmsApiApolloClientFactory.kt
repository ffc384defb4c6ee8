/*
 * Builds Apollo GraphQL clients for the VMS API through one shared, lazily created instance that
 * wraps a generic ApolloClientFactory. setConfiguration passes the settings, adapted through
 * VmsApiApolloConfigMapper, to that wrapped factory, and create asks it for a client, adding an
 * organization header interceptor only when a NodeScope is given.
 */
package com.dortedex.vmsapi.apollo

import com.apollographql.apollo3.ApolloClient
import com.dortedex.apollo.ApolloClientFactory
import com.dortedex.apollo.SimpleHeaderInterceptor
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.UserAgent

class VmsApiApolloClientFactory private constructor() {
    private val clientFactory: ApolloClientFactory = ApolloClientFactory()

    fun setConfiguration(config: Configuration) {
        clientFactory.configuration = VmsApiApolloConfigMapper(config)
    }

    internal fun create(
        nodeScope: NodeScope?
    ): ApolloClient {
        // A null scope yields no interceptors; NodeScope("org-1") yields one interceptor built
        // with the pair x-organization-id to org-1.
        val interceptors = if (nodeScope == null) {
            emptyList()
        } else {
            listOf(SimpleHeaderInterceptor(Pair(X_AXIS_ORG_HEADER_KEY, nodeScope.organizationId)))
        }
        return clientFactory.create(interceptors)
    }

    /**
     * Most settings are functions, so each is read when invoked rather than fixed here; only the
     * two timeouts are plain values.
     */
    interface Configuration {
        val environment: () -> VmsApiEnvironment
        val accessToken: suspend () -> String
        val loggingLevel: () -> LoggingLevel
        val userAgent: () -> UserAgent
        val tracingRepository: () -> TracingRepository
        val readTimeoutMs: Long
        val connectTimeoutMs: Long
    }

    data class NodeScope(val organizationId: String)

    companion object {
        /**
         * The constructor is private, so this lazily built instance is the only one.
         */
        val instance by lazy { VmsApiApolloClientFactory() }

        private const val X_AXIS_ORG_HEADER_KEY = "x-organization-id"
    }
}
