package com.dortedex.acx.apollo

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the environment's client key with every request to the ACX API.
 */
class ACXClientKeyInterceptor(private val clientKey: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header(HEADER_KEY, clientKey)
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val HEADER_KEY = "x-client-key"
    }
}
