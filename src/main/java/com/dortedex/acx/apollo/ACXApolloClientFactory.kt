/*
 * Builds Apollo GraphQL clients for the ACX backend. setConfiguration wraps the caller's
 * Configuration in ACXApolloConfigMapper and hands it to one shared ApolloClientFactory. create
 * asks that same factory for a client, passing an organization header interceptor only when a
 * NodeScope is given.
 */
package com.dortedex.acx.apollo

import com.apollographql.apollo3.ApolloClient
import com.dortedex.apollo.ApolloClientFactory
import com.dortedex.apollo.SimpleHeaderInterceptor
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.UserAgent

object ACXApolloClientFactory {
    private const val X_AXIS_ORG_HEADER_KEY = "x-organization-id"

    private val clientFactory = ApolloClientFactory()

    data class NodeScope(
        val organizationId: String,
    )

    interface Configuration {
        val environment: () -> ACXEnvironment
        val userAgent: () -> UserAgent
        val loggingLevel: () -> LoggingLevel
        val tracingRepository: () -> TracingRepository
        // Every setting is a lambda, so its value is read each time it is invoked rather than
        // fixed when setConfiguration runs.
        val accessToken: suspend () -> String
    }

    fun setConfiguration(config: Configuration) {
        clientFactory.configuration = ACXApolloConfigMapper(config)
    }

    /**
     * A null scope yields an empty header list. Otherwise one SimpleHeaderInterceptor is passed,
     * pairing x-organization-id with the scope's organizationId.
     */
    internal fun create(scope: NodeScope?): ApolloClient {
        val globalHeaders = scope?.let {
            listOf(
                SimpleHeaderInterceptor(
                    Pair(X_AXIS_ORG_HEADER_KEY, scope.organizationId)
                )
            )
        } ?: emptyList()

        return clientFactory.create(globalHeaders)
    }
}
