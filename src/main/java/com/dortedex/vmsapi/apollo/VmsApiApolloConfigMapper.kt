/*
 * Adapts the VMS API client settings to the configuration interface the generic Apollo client
 * factory expects. Most function-typed settings are handed over unchanged. The base URL is derived
 * from the environment, no extra interceptors are added, and one custom scalar mapping is
 * supplied.
 */
package com.dortedex.vmsapi.apollo

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.CustomScalarType
import com.dortedex.apollo.ApolloClientFactory
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.UserAgent
import com.dortedex.vmsapi.api.type.NonNegativeInt
import okhttp3.Interceptor

class VmsApiApolloConfigMapper(
    private val vmsApiConfig: VmsApiApolloClientFactory.Configuration
) : ApolloClientFactory.Configuration {

    /**
     * A new lambda calls environment() on every invocation, so a changed environment gives a new
     * URL the next time it is read.
     */
    override val baseUrl: () -> String
        get() = { vmsApiConfig.environment().url }

    override val accessToken: suspend () -> String
        get() = vmsApiConfig.accessToken

    override val userAgent: () -> UserAgent
        get() = vmsApiConfig.userAgent

    override val loggingLevel: () -> LoggingLevel
        get() = vmsApiConfig.loggingLevel

    override val tracingRepository: () -> TracingRepository
        get() = vmsApiConfig.tracingRepository

    override val customInterceptors: List<Interceptor>
        get() = emptyList()

    /**
     * Maps the NonNegativeInt GraphQL scalar to the plain Int adapter, so such fields are read as
     * Kotlin Int values.
     */
    override val customScalarAdapters: List<Pair<CustomScalarType, Adapter<*>>>
        get() = listOf(
            NonNegativeInt.type to IntAdapter
        )
}
