package com.dortedex.lib.remoteaccess.accws.apifactory

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the signed Authorization header and the request's other headers (such as the client
 * signature) to a call to the cloud web service.
 */
internal class AccWsAuthInterceptor(
    private val authorization: String,
    private val headerData: Map<String, String>,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header(AUTHORIZATION_HEADER, authorization)
        headerData.forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }

    companion object {
        private const val AUTHORIZATION_HEADER = "Authorization"
    }
}
