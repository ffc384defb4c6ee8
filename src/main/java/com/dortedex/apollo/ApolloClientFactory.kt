/*
 * Builds ApolloClient instances on top of one shared OkHttp client with 30-second connect and read
 * timeouts. A caller must assign configuration before calling create, because the default
 * configuration throws from every lambda getter. Each create call builds a new interceptor chain:
 * authorization first, then user agent, correlation id, tracing and logging, then the
 * configuration's custom interceptors, then any passed in. It also registers the configuration's
 * custom scalar adapters on the client.
 */
package com.dortedex.apollo

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.network.okHttpClient
import com.dortedex.apollo.logging.LoggingInterceptor
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.model.entity.LoggingLevel
import com.dortedex.model.entity.UserAgent
import java.time.Duration
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class ApolloClientFactory {

    interface Configuration {

        val customInterceptors: List<Interceptor>
        val customScalarAdapters: List<Pair<CustomScalarType, Adapter<*>>>

        val userAgent: () -> UserAgent
        val loggingLevel: () -> LoggingLevel
        val baseUrl: () -> String
        val tracingRepository: () -> TracingRepository
        val accessToken: suspend () -> String
    }

    /**
     * Only the two list properties work here and return empty lists; reading any lambda property
     * throws usageException.
     */
    private val defaultConfig = object : Configuration {
        override val userAgent: () -> UserAgent
            get() = throw usageException
        override val loggingLevel: () -> LoggingLevel
            get() = throw usageException
        override val customInterceptors: List<Interceptor>
            get() = emptyList()
        override val customScalarAdapters: List<Pair<CustomScalarType, Adapter<*>>>
            get() = emptyList()
        override val baseUrl: () -> String
            get() = throw usageException
        override val tracingRepository: () -> TracingRepository
            get() = throw usageException
        override val accessToken: suspend () -> String
            get() = throw usageException
        // One shared instance, thrown by every throwing getter above.
        val usageException =
            UninitializedPropertyAccessException("The factory must be provided with a " +
                "configuration before it can be used.")
    }

    var configuration: Configuration = defaultConfig

    /**
     * Built once, on first use; each create derives its own builder from it with newBuilder, so
     * all clients share its timeouts, connection pool and dispatcher.
     */
    private val baseOkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(Duration.ofMillis(REQUEST_TIMEOUT))
            .readTimeout(Duration.ofMillis(REQUEST_TIMEOUT))
            .build()
    }

    /**
     * A getter, so each create reads the token lambda from whatever configuration is current at
     * that moment.
     */
    private val authInterceptors: List<Interceptor> get() = listOf(
        AuthorizationHeaderInterceptor(configuration.accessToken),
    )

    /**
     * tracingRepository and loggingLevel are invoked once per create, while userAgent is handed
     * over as a lambda for the interceptor to call per request.
     */
    val otherInterceptors: List<Interceptor>
        get() = listOf(
            UserAgentHeaderInterceptor(configuration.userAgent),
            CorrelationIdInterceptor(),
            TracingInterceptor(configuration.tracingRepository()),
            LoggingInterceptor(configuration.loggingLevel()),
        )

    /**
     * OkHttp runs application interceptors in the order they are added, so authorization runs
     * first and custom interceptors after the built-in ones.
     */
    private val factoryInterceptors: List<Interceptor>
        get() = authInterceptors + otherInterceptors + configuration.customInterceptors

    fun create(additionalInterceptors: List<Interceptor> = emptyList()): ApolloClient {
        val okHttpClient = baseOkHttpClient
            .newBuilder()
            .apply { (factoryInterceptors + additionalInterceptors).forEach { addInterceptor(it) } }
            .build()
        // baseUrl is invoked when the client is built, so a later change to it affects only
        // clients created afterwards.
        return ApolloClient.Builder()
            .serverUrl(serverUrl = configuration.baseUrl())
            .apply { configuration.customScalarAdapters.forEach { (scalarType, adapter) ->
                addCustomScalarAdapter(scalarType, adapter)
            } }
            .okHttpClient(okHttpClient)
            .build()
    }

    companion object {
        /**
         * Milliseconds, so 30 seconds, used for both connect and read timeouts.
         */
        private const val REQUEST_TIMEOUT: Long = 30_000
    }
}
