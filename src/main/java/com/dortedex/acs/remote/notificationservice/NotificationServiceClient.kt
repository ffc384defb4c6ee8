/*
 * Unsubscribes a push token from sender topics and deletes the application instance on the
 * notification service. It reuses the user agent, timeout and executeCall from
 * AccWsNotificationServiceClient. Unlike the subscribe path, it passes no authorization string and
 * makes a single attempt with no retry. The base URL is picked on every call: the development host
 * only in a debug build with the development-server preference set, and production otherwise.
 * Failures from executeCall surface as AccWsNotificationsException subclasses.
 */
package com.dortedex.acs.remote.notificationservice

import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper
import com.dortedex.acs.remote.notificationservice.api.NotificationServiceApi
import com.dortedex.acs.remote.notificationservice.bookkeeper.NSSubscriptionNotFoundException
import com.dortedex.acs.remote.notificationservice.exceptions.AccWsNotificationsException
import com.dortedex.acs.remote.notificationservice.model.DeleteApplicationInstanceBody
import com.dortedex.acs.remote.notificationservice.model.UnsubscribeFromSenderEventsBody
import com.dortedex.acs.remote.notificationservice.model.UnsubscribeFromSenderEventsResponse
import com.dortedex.lib.http.retrofit.ApiServiceFactory
import com.dortedex.lib.log.AxisLog

class NotificationServiceClient {

    @Throws(AccWsNotificationsException::class)
    fun unsubscribeFromSenderEvents(
        fcmToken: String,
        applicationType: String,
        senderId: String,
        eventTypes: List<NotificationEventType>
    ): List<NotificationEventType> {
        val topics: List<String> = eventTypes.map { it.topic }
        val unsubscribeFromSenderEventsBody = UnsubscribeFromSenderEventsBody(fcmToken, applicationType, topics)
        val call = createNotificationService().unsubscribeFromSenderEvents(
            AccWsNotificationServiceClient.USER_AGENT,
            senderId,
            unsubscribeFromSenderEventsBody
        )

        // A single attempt; non-2xx statuses and I/O errors have already thrown inside executeCall
        // before the body is read.
        val rawResponseBody = AccWsNotificationServiceClient.executeCall(call)?.string()
        AxisLog.v("Raw response body: $rawResponseBody")
        val response = UnsubscribeFromSenderEventsResponse.from(rawResponseBody)
        // The reply's message is checked as a case-sensitive substring before any topics are read.
        // A match becomes NSSubscriptionNotFoundException instead of a result.
        if (response.message.contains(SUBSCRIPTION_NOT_FOUND_MESSAGE)) {
            throw NSSubscriptionNotFoundException()
        }
        // Unsubscribed topics with no matching event type are dropped.
        return response.successfulUnsubscribes.toNotificationEventTypes()
    }

    @Throws(AccWsNotificationsException::class)
    fun unregisterApplicationInstance(fcmToken: String) {
        AxisLog.d("Unregistering application instance from notification service")
        val call = createNotificationService().applicationInstancesDelete(
            AccWsNotificationServiceClient.USER_AGENT,
            DeleteApplicationInstanceBody(fcmToken)
        )
        // The body is read only for logging; reaching this line means the status was 2xx.
        val response = AccWsNotificationServiceClient.executeCall(call)
        AxisLog.v("Response: ${response?.string()}")
    }

    /**
     * The endpoint is resolved again on each call, so a change to the debug preference takes
     * effect on the next request.
     */
    private fun createNotificationService(): NotificationServiceApi {
        return ApiServiceFactory.createService(
            NotificationServiceApi::class.java,
            getNsEndpoint(),
            AccWsNotificationServiceClient.REQUEST_TIMEOUT_MILLIS,
            true
        )
    }

    companion object {
        private const val NS_ENDPOINT_DEV = "https://acsapi.notificationservice-dev.vendor.example/"
        private const val NS_ENDPOINT_PROD = "https://acsapi.notificationservice.vendor.example/v1/"
        /**
         * Compared as a substring of the response message, not the whole message.
         */
        private const val SUBSCRIPTION_NOT_FOUND_MESSAGE = "subscription not found"

        private fun getNsEndpoint(): String {
            return if (FeatureVisibilityHelper.isDebugBuild && DebugPrefsHelper.isDevelopmentServerUsed()) {
                NS_ENDPOINT_DEV
            } else {
                NS_ENDPOINT_PROD
            }
        }
    }
}
