package com.dortedex.lib.http.retrofit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Creates Retrofit services.
 */
object ApiServiceFactory {

    /**
     * @param api the Retrofit interface to create
     * @param baseUrl base URL of the service, ending with '/'
     * @param timeoutMillis connect, read and write timeout
     * @param useGsonConverter whether bodies are converted with Gson
     */
    @JvmStatic
    fun <T> createService(api: Class<T>, baseUrl: String, timeoutMillis: Long, useGsonConverter: Boolean): T {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .build()
        val builder = Retrofit.Builder().client(client).baseUrl(baseUrl)
        if (useGsonConverter) {
            builder.addConverterFactory(GsonConverterFactory.create())
        }
        return builder.build().create(api)
    }
}
