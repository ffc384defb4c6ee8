package com.dortedex.acs.analytics.events

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle

import com.dortedex.acs.acsapi.EventSubscriptionModel
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.notifications.KnownSubType
import com.dortedex.acs.notifications.custom.CustomNotificationEvent
import com.dortedex.acs.notifications.remote.FcmMessageAnalyticsData
import com.dortedex.acs.accws.fcm.FcmService
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.putBoolean
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.log.AxisLog

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Analytics helper class for notification events
 */
object AnalyticsNotifications {

    /**
     * Log that a notification has been received
     * @param hasCamera If the notification is camera related, otherwise it is a system notification
     * @param event Notification event
     */
    fun logNotificationReceived(hasCamera: Boolean, event: CustomNotificationEvent) {
        val bundle = Bundle()
        // TYPE only says whether a camera is involved; any notification without one counts as
        // system.
        bundle.putString(
            CoreParam.TYPE,
            if (hasCamera) Type.CAMERA else Type.SYSTEM
        )
        bundle.putString(
            Param.CONNECTION_TYPE,
            if (event.system.hasRemoteAccess()) ConnectionType.REMOTE else ConnectionType.LOCAL
        )

        // FCM only parameters
        val fcmAnalyticsData = event.fcmAnalyticsData
        // Notifications that did not arrive through FCM have no analytics data, so their events
        // carry no PRIO or ORIGINAL_PRIO keys at all.
        if (fcmAnalyticsData != null) {
            bundle.putInt(
                ACSParam.PRIO,
                fcmAnalyticsData.priority
            )
            bundle.putInt(
                ACSParam.ORIGINAL_PRIO,
                fcmAnalyticsData.originalPriority
            )
        }

        notify@ with(event) {
            bundle.putString(Param.TRIGGER_TYPE, triggerType)
            // Sub types are known static string for FCM messages
            subType?.let {
                // If available use name from intermediate class for sub type
                val knownName = KnownSubType.getAnalyticsName(it)
                // At most one of the two subtype keys is set: the known name wins, and the raw
                // subtype is used only when no known name exists. A null subType sets neither.
                if (knownName != null) {
                    bundle.putString(Param.KNOWN_TRIGGER_SUBTYPE, knownName)
                } else {
                    bundle.putString(Param.TRIGGER_SUBTYPE, it)
                }
            }
        }
        // The check must run before the add below, or every event would see its own id and report
        // true. The first delivery of an id reports false and later ones report true while the id
        // is still held.
        bundle.putBoolean(Param.IS_DUPLICATE, previousEventIds.contains(event.eventId))
        // Push this event id. Somewhat ok for duplicate checking, not perfect.
        previousEventIds.add(event.eventId)

        DataAnalyticsManager.instance.logEvent(
            CoreCategory.NOTIFICATION,
            ACSEvent.RECEIVE,
            bundle,
            EventType.FEATURE
        )
    }

    /**
     * FCM message failed validation for showing status
     * @param fcmData FCM data
     * @param type Type of FCM message
     * @param remoteNotificationsBlocked If remote notifications have been blocked i.e camera or
     * sub-setting disabled.
     * @param subSettingBlocked If message has been blocked by sub-setting checks
     * @param loggedIn Logged in MyAxis status
     */
    fun logFcmMessageBlocked(
        fcmData: FcmMessageAnalyticsData,
        type: FcmService.FcmEventType,
        remoteNotificationsBlocked: Boolean = false,
        subSettingBlocked: Boolean? = null,
        loggedIn: Boolean? = null
    ) {
        // Logging runs on a background coroutine, so this returns before the event is sent.
        CoroutineScope(Dispatchers.Default).launch {
            // If no NotificationManager can be obtained, the event is dropped without logging
            // anything.
            val manager =
                (AcsApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                    ?: return@launch
            val bundle = Bundle().apply {
                putString(CoreParam.TYPE, type.type)
                putInt(ACSParam.PRIO, fcmData.priority)
                putInt(ACSParam.ORIGINAL_PRIO, fcmData.originalPriority)
                putInt(ACSParam.TTL, fcmData.ttl)
                // The caller passes "blocked" but the parameter records "enabled", so the value is
                // negated. Blocked=true is logged as false.
                putBoolean(
                    ACSParam.REMOTE_NOTIFICATIONS_ENABLED,
                    !remoteNotificationsBlocked
                )
                // A null argument leaves the key out, so reports can tell "not checked" apart from
                // "checked and false". The same holds for loggedIn.
                if (subSettingBlocked != null) {
                    putBoolean(
                        ACSParam.SUB_SETTING_ENABLED,
                        !subSettingBlocked
                    )
                }
                if (loggedIn != null) {
                    putBoolean(ACSParam.LOGGED_IN, loggedIn)
                }
                putBoolean(
                    ACSParam.APP_NOTIFICATIONS_ENABLED,
                    manager.areNotificationsEnabled()
                )
                putBoolean(
                    ACSParam.APP_NOTIFICATIONS_PAUSED,
                    manager.areNotificationsPaused()
                )
            }
            DataAnalyticsManager.instance.logEvent(
                CoreCategory.NOTIFICATION,
                ACSEvent.FCM_MESSAGE_BLOCKED,
                bundle,
                EventType.INFO
            )
        }
    }

    /**
     * Log that a local notification that should be received and processed scheduled is not
     * according to the preset schedules
     */
    fun logLocalNotificationOutsideSchedule() {
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.NOTIFICATION,
            ACSEvent.LOCAL_NOTIFICATION_OUTSIDE_SCHEDULE,
            EventType.INFO
        )
    }

    /**
     * Log that a local subscription has connected/disconnected
     * @param localNotificationMeasurementInfo Log for connecting or disconnecting and how long
     * the event has lasted.
     */
    fun logLocalNotificationConnection(localNotificationMeasurementInfo: LocalNotificationMeasurementInfo) {
        val durationStart = localNotificationMeasurementInfo.start
        // A start of zero or less means no start time was recorded, so no duration can be worked
        // out and nothing is logged.
        if (durationStart <= 0) {
            AxisLog.w("Incomplete measurement for local notification connection analytics, don't report")
            return
        }

        val bundle = Bundle()

        // The state is the one being ended. A measurement in CONNECTED is logged as a DISCONNECTED
        // event with the time it stayed connected, and the reverse for DISCONNECTED.
        if (localNotificationMeasurementInfo.state == LocalNotificationMeasurementInfo.State.CONNECTED) {
            // The error status is only reported when a connection ends. It is lowercased with
            // Locale.ROOT so the value does not depend on the device language.
            localNotificationMeasurementInfo.errorStatus?.let {
                bundle.putString(CoreParam.REASON, it.toString().lowercase(Locale.ROOT))
            }
            // Duration in milliseconds from start to now. With start=1000 and now=61000 this logs
            // 60000.
            bundle.putLong(
                Param.TIME_CONNECTED,
                System.currentTimeMillis() - localNotificationMeasurementInfo.start
            )
            DataAnalyticsManager.instance.logEvent(
                CoreCategory.NOTIFICATION,
                ACSEvent.DISCONNECTED,
                bundle,
                EventType.INFO
            )
        } else {
            bundle.putLong(
                Param.TIME_DISCONNECTED,
                System.currentTimeMillis() - localNotificationMeasurementInfo.start
            )
            DataAnalyticsManager.instance.logEvent(
                CoreCategory.NOTIFICATION,
                ACSEvent.CONNECTED,
                bundle,
                EventType.INFO
            )
        }
    }

    /**
     * Info class measurement for a local subscription
     */
    data class LocalNotificationMeasurementInfo(
        val state: State,
        var start: Long,
        var errorStatus: EventSubscriptionModel.ConnectionStatus?
    ) {
        /**
         * Subscribed state
         */
        enum class State {
            CONNECTED,
            DISCONNECTED
        }
    }

    /**
     * Analytics Event names.
     */
    private enum class ACSEvent : Event {
        // ----------------------------------------------------------------------------
        // Notifications
        // ----------------------------------------------------------------------------

        /** Whenever a push notification is received. */
        RECEIVE,

        /** Whenever a VAPIX subscription has connected. */
        CONNECTED,

        /** Whenever a VAPIX subscription has disconnected. */
        DISCONNECTED,

        /** Whenever a push notification is received but blocked from showing. */
        FCM_MESSAGE_BLOCKED,

        /** Whenever a local subscription message has been blocked as outside scheduled time. */
        LOCAL_NOTIFICATION_OUTSIDE_SCHEDULE;

        override val analyticsId: String = validEventId()
    }

    /**
     * Analytics Parameter names.
     */
    private enum class ACSParam : com.dortedex.lib.analytics.events.Param {
        /** FCM Message priority */
        PRIO,
        /** FCM Message original priority */
        ORIGINAL_PRIO,
        /** FCM Message Time-To-Live value */
        TTL,
        /** Remote notifications enabled for blocking check */
        REMOTE_NOTIFICATIONS_ENABLED,
        /** Sub-setting enabled for blocking check */
        SUB_SETTING_ENABLED,
        /** Check if notifications have been enabled in Android OS settings */
        APP_NOTIFICATIONS_ENABLED,
        /** Check if notifications have been paused */
        APP_NOTIFICATIONS_PAUSED,
        /** Check if logged in to MyAxis */
        LOGGED_IN;

        override val analyticsId: String = validParamId()
    }

    object Type {
        const val CAMERA = "camera"
        const val SYSTEM = "system"
    }

    object Param {
        const val CONNECTION_TYPE = "connection_type"
        const val TRIGGER_TYPE = "trigger_type"
        const val TRIGGER_SUBTYPE = "trigger_subtype"
        const val KNOWN_TRIGGER_SUBTYPE = "known_trigger_subtype"
        const val IS_DUPLICATE = "is_duplicate"
        const val TIME_CONNECTED = "time_connected"
        const val TIME_DISCONNECTED = "time_disconnected"
    }

    object ConnectionType {
        const val REMOTE = "remote"
        const val LOCAL = "local"
    }

    /**
     * Shared by every call to logNotificationReceived. Duplicate detection only covers ids still
     * held in this list, which is built with a size of 20.
     */
    private var previousEventIds = LimitedLinkedList<String>(20)
}
