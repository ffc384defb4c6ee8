package com.dortedex.apollo

import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives every request a fresh random correlation id, so that one call can be followed through the
 * server's logs.
 */
class CorrelationIdInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header(HEADER_KEY, UUID.randomUUID().toString())
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val HEADER_KEY = "x-axis-correlation-id"
    }
}
