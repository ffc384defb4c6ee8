/*
 * Builds a Retrofit service for one host whose requests pass through the given auth interceptor
 * and whose JSON is parsed with Gson; every makeAccWsService call creates a new OkHttp client.
 */
package com.dortedex.lib.remoteaccess.accws.apifactory

import com.dortedex.lib.remoteaccess.accws.AccWsApiRetrofit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class AccWsApiServiceFactory(
    private val accWsHost: String,
    private val accWsAuthInterceptor: AccWsAuthInterceptor,
) {

    fun makeAccWsService(): AccWsApiRetrofit {
        val httpClientBuilder = AccWsOkHttpClientBuilderFactory.createClientBuilder()
        httpClientBuilder.addInterceptor(accWsAuthInterceptor)

        return Retrofit.Builder()
            .client(httpClientBuilder.build())
            .baseUrl(accWsHost)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AccWsApiRetrofit::class.java)
    }
}
