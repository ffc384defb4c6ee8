/*
 * Logs one line before each request and one after its response through AxisLog, unless the
 * configured level is None. The request line shows method, URL, protocol, body size and selected
 * headers. The response line shows code, message, URL, elapsed time, body size and the same header
 * filter, with both lines using HttpHeaderToLogConverter.
 */
package com.dortedex.apollo.logging

import com.dortedex.lib.log.AxisLog
import com.dortedex.model.entity.LoggingLevel
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

class LoggingInterceptor (private val loggingLevel: LoggingLevel): Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()


        // Every LoggingLevel other than None maps to BASIC.
        val logLevel = if (loggingLevel == LoggingLevel.None) Level.NONE else Level.BASIC

        if (logLevel == Level.NONE) {
            return chain.proceed(request)
        }

        val requestBody = request.body
        // This is null when no connection is attached to the chain, as for application
        // interceptors, and the protocol is then left out.
        val connection = chain.connection()
        var logMessage = ("--> ${request.method} ${request.url} ${if (connection != null) " ${connection.protocol()}" else ""}" +
                (if (requestBody != null) "(${contentLengthLog(requestBody.contentLength())})" else "") +
                " ${HttpHeaderToLogConverter().getLoggableString(request.headers.toMultimap())}")
        AxisLog.d(logMessage)
        val startNs = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            AxisLog.e("<-- HTTP FAILED: $e")
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body!!
        val contentLength = responseBody.contentLength()
        val bodySize = contentLengthLog(contentLength)
        logMessage =  ("<-- ${response.code}${if (response.message.isNotEmpty()) " ${response.message}" else ""} " +
                "${response.request.url} (${tookMs}ms, $bodySize) "+
                "${HttpHeaderToLogConverter().getLoggableString(response.headers.toMultimap())}")

        AxisLog.d(logMessage)

        return response
    }

    private fun contentLengthLog(contentLength: Long?): String {
        // OkHttp reports -1 for an unknown length, so 512 gives "512-byte body" while -1 or null
        // gives unknown-length.
        return if (contentLength != null && contentLength != -1L) "$contentLength-byte body" else LOG_STRING_BODY_UNKNOWN_LENGTH
    }

    enum class Level {
        NONE, BASIC
    }

    companion object {
        private const val LOG_STRING_BODY_UNKNOWN_LENGTH = "unknown-length"
        private const val SPACE = " "
        private const val EMPTY_STRING = ""
    }
}
