/*
 * Subscribes a push token to a sender's event topics with a signed PUT request and retries failed
 * attempts. subscribeToSenderEvents builds the signed URL and body, executeCallWithRetry sends
 * them, and the raw reply is parsed into the topics the server accepted, mapped back to event
 * types. The companion's executeCall and status-code mapping turn transport and HTTP failures into
 * AccWsNotificationsException subclasses. NotificationServiceClient reuses them too.
 */
package com.dortedex.acs.remote.notificationservice

import android.net.Uri
import com.dortedex.acs.remote.notificationservice.api.AccWsApi
import com.dortedex.acs.remote.notificationservice.exceptions.AccWSNotificationsUnauthorizedException
import com.dortedex.acs.remote.notificationservice.exceptions.AccWsNotificationsException
import com.dortedex.acs.remote.notificationservice.exceptions.AccWsNotificationsInvalidRequestException
import com.dortedex.acs.remote.notificationservice.exceptions.AccWsNotificationsNoContactException
import com.dortedex.acs.remote.notificationservice.model.SubscribeToSenderEventsBody
import com.dortedex.acs.remote.notificationservice.model.SubscribeToSenderEventsResponse
import com.dortedex.lib.http.retrofit.ApiServiceFactory
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Response

class AccWsNotificationServiceClient(private val authHelper: NotificationAuthorizationHelper) {

    @Throws(AccWsNotificationsException::class)
    fun subscribeToSenderEvents(
        endpoint: String,
        fcmToken: String,
        applicationType: String,
        senderId: String,
        eventTypes: List<NotificationEventType>
    ): List<NotificationEventType> {
        val subscriptionsUrl = String.format(SUBSCRIPTIONS_URL, senderId)
        val auth = generateAuthorization(endpoint, subscriptionsUrl, HTTP_METHOD_PUT)
        val topics: List<String> = eventTypes.map { it.topic }
        val subscribeToSenderEventsBody = SubscribeToSenderEventsBody(
            fcmToken,
            applicationType,
            topics
        )

        val rawResponseBody = executeCallWithRetry(endpoint, auth, senderId, subscribeToSenderEventsBody)
        AxisLog.v("Raw response body: $rawResponseBody")
        val response = SubscribeToSenderEventsResponse.from(rawResponseBody)

        // Returned topics that match no enum value are dropped.
        return response.successfulSubscriptions.mapNotNull { topic ->  NotificationEventType.from(topic) }
    }

    // Every failed attempt is retried until MAX_REQUEST_COUNT requests have been made
    @Throws(AccWsNotificationsException::class)
    private fun executeCallWithRetry(notificationServiceEndpoint: String, auth: String, senderId: String, subscribeToSenderEventsBody: SubscribeToSenderEventsBody): String {
        // The loop does not check the exception's cause: any caught AccWsNotificationsException
        // leads to another attempt until the count reaches MAX_REQUEST_COUNT. shouldRetryRequest
        // only decides whether a warning is logged. Exceptions of other types propagate at once.
        var requestCount = 0
        var lastException: AccWsNotificationsException? = null
        while (requestCount < MAX_REQUEST_COUNT) {
            try {
                // A fresh service instance is created for each attempt.
                val call = createNotificationService(notificationServiceEndpoint).subscribeToSenderEvents(
                    USER_AGENT,
                    auth,
                    senderId,
                    subscribeToSenderEventsBody
                )
                // A successful response with a null body is turned into an exception, which is
                // caught below and counted as a failed attempt.
                return executeCall(call)?.string() ?: throw AccWsNotificationsException("Response body was null")
            } catch (e: AccWsNotificationsException) {
                lastException = e
                ++requestCount
                val shouldRetryRequest = e.cause is SocketTimeoutException && requestCount < MAX_REQUEST_COUNT
                if (shouldRetryRequest) {
                    AxisLog.w("Exception when subscribing, but will retry: ${e.message}")
                }
            }
        }
        // Once all attempts have failed, lastException holds the most recent failure, and that
        // exception is rethrown.
        throw lastException ?: AccWsNotificationsException("Failed to subscribe to sender events, unknown reason")
    }

    private fun generateAuthorization(
        notificationServiceEndpoint: String,
        uri: String,
        httpMethod: String,
        vararg queries: String
    ): String {
        // appendEncodedPath inserts segments without escaping, so senderId goes into the signed
        // URL as given. Any values in queries are appended as further path segments; the only
        // caller passes none.
        val fullUrl = Uri.parse(createEndpointWithApiVersion(notificationServiceEndpoint)).buildUpon()
            .appendEncodedPath(uri)
            .run {
                queries.forEach { appendEncodedPath(it) }
                build()
            }
        return authHelper.generateAuthorization(fullUrl.toString(), httpMethod)
    }

    private fun createNotificationService(notificationServiceEndpoint: String): AccWsApi {
        return ApiServiceFactory.createService(
            AccWsApi::class.java,
            createEndpointWithApiVersion(notificationServiceEndpoint),
            REQUEST_TIMEOUT_MILLIS,
            true
        )
    }

    private fun createEndpointWithApiVersion(notificationServiceEndpoint: String): String {
        if (notificationServiceEndpoint.endsWith("/")) {
            throw IllegalArgumentException("Provided endpoint should not end with: '/'")
        }
        return String.format(END_POINT_WITH_API_VERSION_FORMAT, notificationServiceEndpoint, API_VERSION)
    }

    companion object {
        /**
         * Counts the first request as well, so a call is retried at most twice.
         */
        private const val MAX_REQUEST_COUNT = 3
        const val REQUEST_TIMEOUT_MILLIS = 30_000L

        private const val HTTP_METHOD_PUT = "PUT"
        private const val API_VERSION = "1.0"
        private const val END_POINT_WITH_API_VERSION_FORMAT = "%s/%s/"
        private const val SUBSCRIPTIONS_URL = "Notifications/%s/subscribers"
        /**
         * Read once from the system property; empty when the property is unset.
         */
        val USER_AGENT: String = System.getProperty("http.agent") ?: ""


        @Throws(AccWsNotificationsException::class)
        fun <T> executeCall(call: Call<T>): T? {
            try {
                val response = call.execute()
                if (response.isSuccessful) {
                    return response.body()
                } else {
                    throwExceptionFromResponseCode(response)
                }
            } catch (e: IOException) {
                throw AccWsNotificationsNoContactException(e)
            }
            // Reached only after the error branch, which always throws; the line exists to satisfy
            // the return type.
            return null
        }

        @Throws(AccWsNotificationsException::class)
        private fun <T> throwExceptionFromResponseCode(response: Response<T>) {
            val responseMessage = response.message()
            val responseCode = response.code()
            // 400 maps to an invalid-request exception, 401 and 403 map to an unauthorized
            // exception, and every other non-2xx code maps to the base exception type.
            when (responseCode) {
                HttpURLConnection.HTTP_BAD_REQUEST ->
                    throw AccWsNotificationsInvalidRequestException(
                        "Response message: $responseMessage and code: $responseCode"
                    )
                HttpURLConnection.HTTP_UNAUTHORIZED,
                HttpURLConnection.HTTP_FORBIDDEN ->
                    throw AccWSNotificationsUnauthorizedException(
                        "Response message: $responseMessage and code: $responseCode"
                    )
                else ->
                    throw AccWsNotificationsException(
                        "Response message: $responseMessage and code: $responseCode"
                    )
            }
        }
    }
}
