package com.dortedex.lib.remoteaccess.accws.apifactory

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** The HTTP client settings shared by the Retrofit calls to the cloud web service. */
internal object AccWsOkHttpClientBuilderFactory {
    private const val TIMEOUT_SECONDS = 30L

    fun createClientBuilder(): OkHttpClient.Builder =
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
}
