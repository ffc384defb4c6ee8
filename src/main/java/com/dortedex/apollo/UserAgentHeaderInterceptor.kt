/*
 * Sets a User-Agent header, taken from the supplied provider, on every outgoing OkHttp request
 * before passing the rebuilt request down the chain.
 */
package com.dortedex.apollo

import com.dortedex.model.entity.UserAgent
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAgentHeaderInterceptor(private val userAgent: () -> UserAgent): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val newRequest = originalRequest.newBuilder()
            .header(HEADER_KEY, "${userAgent()}")
            .method(originalRequest.method, originalRequest.body)
            .build()

        return chain.proceed(newRequest)
    }

    companion object {
        private const val HEADER_KEY = "User-Agent"
    }
}
