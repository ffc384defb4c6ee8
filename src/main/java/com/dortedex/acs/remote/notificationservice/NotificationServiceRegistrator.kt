/*
 * Wraps notification-service calls so callers get a plain result instead of an exception. Each
 * method switches to the IO dispatcher, calls a service client, logs the outcome and turns an
 * AccWsNotificationsException into an empty list or false. Subscribing first looks up the ACC WS
 * host. Unregistering reads and writes an "unregistered" flag in NotificationServiceDataStore, and
 * skips the service call once that flag is set.
 */
package com.dortedex.acs.remote.notificationservice

import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.GetUrlResourcesModel
import com.dortedex.acs.remote.notificationservice.exceptions.AccWsNotificationsException
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class NotificationServiceRegistrator {

    /**
     * Returns the client's list on success, or an empty list when no ACC WS resources are found or
     * the client throws.
     */
    suspend fun subscribeToSenderEvents(fcmToken: String, senderId: String, eventTypes: List<NotificationEventType>): List<NotificationEventType> {
        return withContext(Dispatchers.IO) {
            val authorizationHeader = AuthorizationHeader()
            // Uses the development server only when the build is a debug build and the debug
            // preference is also set.
            val accWsResources = GetUrlResourcesModel(
                FeatureVisibilityHelper.isDebugBuild() && DebugPrefsHelper.isDevelopmentServerUsed()
            ).getAccWsResources()
            if (accWsResources == null) {
                AxisLog.e("Error subscribing $senderId, couldn't get any ACC WS resources")
                return@withContext emptyList<NotificationEventType>()
            }
            val accWsHost = accWsResources.accWsHost

            try {
                AxisLog.d("Subscribing $senderId to ${eventTypes.joinToString { it.topic }}")
                // Only AccWsNotificationsException is caught and mapped to an empty list; any
                // other exception reaches the caller.
                AccWsNotificationServiceClient(authorizationHeader)
                    .subscribeToSenderEvents(accWsHost!!, fcmToken, ACS_ANDROID_FIREBASE_APPLICATION_TYPE, senderId, eventTypes)
            } catch (exception: AccWsNotificationsException) {
                AxisLog.e("Error subscribing $senderId to ${eventTypes.joinToString { it.topic }}", exception)
                emptyList()
            }
        }
    }

    /**
     * Unlike subscribing, this uses NotificationServiceClient with no authorization header and no
     * host lookup.
     */
    suspend fun unsubscribeFromSenderEvents(fcmToken: String, senderId: String, eventTypes: List<NotificationEventType>): List<NotificationEventType> {
        return withContext(Dispatchers.IO) {
            AxisLog.d("Unsubscribing $senderId from ${eventTypes.joinToString { it.topic }}")
            try {
                NotificationServiceClient().unsubscribeFromSenderEvents(
                    fcmToken = fcmToken,
                    applicationType = ACS_ANDROID_FIREBASE_APPLICATION_TYPE,
                    senderId = senderId,
                    eventTypes = eventTypes
                )
            } catch (exception: AccWsNotificationsException) {
                AxisLog.e("Error unsubscribing $senderId from ${eventTypes.joinToString { it.topic }}", exception)
                emptyList()
            }
        }
    }

    /**
     * Returns true only when this call reached the service successfully; returns false if the flag
     * was already set, the token is null or the client throws.
     */
    suspend fun unregisterApplicationInstance(fcmToken: String?): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // first() takes the flow's first emitted value as the current flag.
                val isInstanceUnregistered = NotificationServiceDataStore.instance.getAppInstanceUnregistered().first()
                if (isInstanceUnregistered) {
                    AxisLog.d("App instance has already been unregistered, no further action needed")
                    return@withContext false
                }

                if (fcmToken == null) {
                    AxisLog.e("FCM token not found in prefs. Can't unregister without it.")
                    // The flag is set even without a token, so later calls return early instead of
                    // trying again.
                    NotificationServiceDataStore.instance.setAppInstanceUnregistered()
                    return@withContext false
                }

                NotificationServiceClient().unregisterApplicationInstance(fcmToken)

                AxisLog.d("Application instance was unregistered from notification service")
                NotificationServiceDataStore.instance.setAppInstanceUnregistered()
                return@withContext true
            } catch (exception: AccWsNotificationsException) {
                AxisLog.e("Application instance was not unregistered from notification service", exception)
                // The flag stays unset here, so a later call will try to unregister again.
                return@withContext false
            }
        }
    }

    companion object {
        /**
         * Sent as the application type with every subscribe and unsubscribe request.
         */
        private const val ACS_ANDROID_FIREBASE_APPLICATION_TYPE = "acs_android_firebase"
    }
}
