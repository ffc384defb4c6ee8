/*
 * Wraps requests to a fixed set of domains in a tracing span. It names the span after the URL and
 * the operation-name header, sends the span id as the traceparent header, records the start, the
 * status code and any failure, then ends the span. Requests whose URL contains none of the domains
 * pass through unchanged.
 */
package com.dortedex.apollo

import com.dortedex.lib.tracing.SpanEvent
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.lib.tracing.attributes.CoreSpanAttribute
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TracingInterceptor(private val repository: TracingRepository) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val url = request.url.toString()
        // Matching is by substring anywhere in the full URL string; only the first match counts,
        // since that branch returns.
        for (validUrl in tracingEnabledForDomains) {
            if (url.contains(validUrl)) {
                val operation = request.header(OPERATION_NAME_HEADER_KEY)
                val spanId = repository.createSpan(
                    name = request.url.toString() + operation?.let { " - $it" }.orEmpty(),
                )
                val tracedRequest = request
                    .newBuilder()
                    .header(TRACEPARENT_HEADER_KEY, spanId.value)
                    .method(request.method, request.body)
                    .build()
                val response = try {
                    repository.addSpanEvent(spanId, SpanEvent(name = "Request started"))
                    val proceed = chain.proceed(tracedRequest)
                    // A non-2xx response marks the span failed but is still returned, and the span
                    // is still ended below.
                    if (!proceed.isSuccessful) {
                        repository.setSpanFailed(spanId, proceed.message)
                    }
                    repository.addAttributes(
                        spanId,
                        setOf(CoreSpanAttribute.Http.Response.StatusCode(statusCode = proceed.code))
                    )
                    proceed
                } catch (e: Exception) {
                    // Exceptions from proceed or from the repository calls mark the span failed,
                    // add an event carrying the message and stack trace, and are then rethrown to
                    // the caller.
                    val message = e.message ?: "Unknown error"
                    repository.setSpanFailed(spanId, message)
                    repository.addSpanEvent(
                        spanId,
                        SpanEvent(
                            name = "Request failed",
                            attributes = setOf(
                                CoreSpanAttribute.Exception.Message(message),
                                CoreSpanAttribute.Exception.StackTrace(e.stackTraceToString()),
                            )
                        )
                    )
                    repository.endSpan(spanId)
                    throw e
                }
                repository.endSpan(spanId)
                return response
            }
        }
        return chain.proceed(request)
    }

    companion object {
        const val TRACEPARENT_HEADER_KEY = "traceparent"
        const val OPERATION_NAME_HEADER_KEY = "x-apollo-operation-name"
        private val tracingEnabledForDomains =
            setOf("company.example", "cloud-service.example")
    }
}
