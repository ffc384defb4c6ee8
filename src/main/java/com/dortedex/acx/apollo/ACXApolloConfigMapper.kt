/*
 * Adapts the ACX-specific Configuration to the generic ApolloClientFactory.Configuration. Most
 * lambdas pass straight through, while the base URL and the client-key interceptor are derived
 * from whichever ACXEnvironment the environment lambda returns.
 */
package com.dortedex.acx.apollo

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarType
import com.dortedex.apollo.ApolloClientFactory
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.UserAgent
import okhttp3.Interceptor

class ACXApolloConfigMapper(
    private val acxConfig: ACXApolloClientFactory.Configuration,
) : ApolloClientFactory.Configuration {
    override val accessToken: suspend () -> String
        get() = acxConfig.accessToken
    /**
     * A new lambda wraps the environment lookup, so the URL follows the environment current at
     * each call, not at mapping time.
     */
    override val baseUrl: () -> String
        get() = { acxConfig.environment().url }
    override val userAgent: () -> UserAgent
        get() = acxConfig.userAgent
    override val loggingLevel: () -> LoggingLevel
        get() = acxConfig.loggingLevel
    override val tracingRepository: () -> TracingRepository
        get() = acxConfig.tracingRepository
    /**
     * Each read builds a fresh list and interceptor, using the clientKey of the environment at
     * that moment.
     */
    override val customInterceptors: List<Interceptor>
        get() = listOf(ACXClientKeyInterceptor(acxConfig.environment().clientKey))
    /**
     * No custom scalar adapters are registered.
     */
    override val customScalarAdapters: List<Pair<CustomScalarType, Adapter<*>>>
        get() = emptyList()
}
