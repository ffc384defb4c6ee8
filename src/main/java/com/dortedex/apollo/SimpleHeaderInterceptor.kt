package com.dortedex.apollo

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets one fixed header, given as a name to value pair, on every request.
 */
class SimpleHeaderInterceptor(private val header: Pair<String, String>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header(header.first, header.second)
            .build()
        return chain.proceed(request)
    }
}
