/*
 * Sets an Authorization header of the form "Bearer <token>" on every request, asking the suspend
 * lambda for the token each time.
 */
package com.dortedex.apollo

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationHeaderInterceptor(
    private val accessToken: suspend () -> String
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // intercept is not a suspend function, so runBlocking holds the OkHttp calling thread
        // until the token lambda returns.
        val authHeaderValue = runBlocking { headerValue() }
        return chain.proceed(
            chain.request().newBuilder()
                .header(AUTHORIZATION_HEADER_KEY, authHeaderValue)
                .build()
        )
    }

    private suspend fun headerValue(): String {
        return AUTHORIZATION_HEADER_VALUE_PATTERN.format(accessToken())
    }

    companion object {
        private const val AUTHORIZATION_HEADER_KEY = "Authorization"
        private const val AUTHORIZATION_HEADER_VALUE_PATTERN = "Bearer %s"
    }
}
