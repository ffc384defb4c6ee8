/*
 * Sends notification-list analytics events to DataAnalyticsManager, with each public call
 * launching its own coroutine on the Default dispatcher so the caller returns at once. Item clicks
 * and search presses are logged on every call. The device-list and system-list events are logged
 * at most once per system database id for the life of this object, using the two id lists as
 * guards. Both list paths end in logNotifications, which builds the count bundle; only the device
 * path adds unread and distinct-camera counts.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle

import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.navigation.notifications.DeviceNotificationListItemData
import com.dortedex.acs.navigation.notifications.NotificationWithCamera
import com.dortedex.acs.navigation.notifications.SearchableNotification
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putLong
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AnalyticsNotificationsList {
    // Systems whose notification lists have already been reported, so each is only logged once
    private val hasReportedDeviceNotificationsForSystemDatabaseIds = mutableListOf<Long>()
    private val hasReportedSystemNotificationsForSystemDatabaseIds = mutableListOf<Long>()

    fun logNotificationClicked(listItemData: DeviceNotificationListItemData) {
        CoroutineScope(Dispatchers.Default).launch {
            val bundle = Bundle().apply {
                // Age of the notification against the wall clock, e.g. now 5000 and timestamp 2000
                // gives 3000.
                putLong(ACSParam.TIME_SINCE, System.currentTimeMillis() - listItemData.timestamp)
                putString(CoreParam.MODEL, listItemData.cameraModel ?: "unknown model")
                // A null trigger type or call state leaves that key out of the bundle; non-null
                // values are lowercased so the same state always logs one string.
                listItemData.triggerTypeValue?.let {
                    putString(ACSParam.TRIGGER_TYPE, it.lowercase())
                }
                listItemData.callStateName?.let {
                    putString(ACSParam.CALL_STATE, it.lowercase())
                }
            }
            DataAnalyticsManager.getInstance().logEvent(
                CoreCategory.NOTIFICATION,
                ACSEvent.LIST_ITEM_CLICKED,
                bundle,
                EventType.INFO
            )
        }
    }

    fun logSearchButtonClicked() {
        CoroutineScope(Dispatchers.Default).launch {
            DataAnalyticsManager.getInstance().logEvent(CoreCategory.NOTIFICATION, ACSEvent.SEARCH, EventType.FEATURE)
        }
    }

    fun logDeviceNotifications(notifications: List<NotificationWithCamera>, system: SystemInfo) {
        CoroutineScope(Dispatchers.Default).launch {
            // The check and the add share one synchronized block, so two coroutines racing for the
            // same system cannot both pass. Any later call for that id is dropped even if the list
            // has changed since.
            if (synchronized(hasReportedDeviceNotificationsForSystemDatabaseIds) {
                    !hasReportedDeviceNotificationsForSystemDatabaseIds.contains(system.databaseId) &&
                        hasReportedDeviceNotificationsForSystemDatabaseIds.add(system.databaseId)
                }
            ) {
                // Cameras with a null id are skipped and repeats collapsed, e.g. ids [1, 1, 2,
                // null] give 2.
                val camerasInList = notifications.mapNotNull { it.camera.cameraId }.distinct().size
                val unreadNotifications = notifications.count { !it.notification.isRead }
                logNotifications(
                    ACSEvent.DEVICE_LIST_DISPLAYED,
                    notifications.size,
                    system.nbrOfCameras,
                    unreadNotifications,
                    camerasInList
                )
            }
        }
    }

    fun logSystemNotifications(notifications: List<SearchableNotification>, system: SystemInfo) {
        CoroutineScope(Dispatchers.Default).launch {
            if (synchronized(hasReportedSystemNotificationsForSystemDatabaseIds) {
                    !hasReportedSystemNotificationsForSystemDatabaseIds.contains(system.databaseId) &&
                        hasReportedSystemNotificationsForSystemDatabaseIds.add(system.databaseId)
                }
            ) {
                // The system path passes neither unread nor camera-in-list counts, so those keys
                // never appear in this event.
                logNotifications(
                    ACSEvent.SYSTEM_LIST_DISPLAYED,
                    notifications.size,
                    system.nbrOfCameras
                )
            }
        }
    }

    /**
     * Runs inside the caller's coroutine rather than launching its own. The two optional counts
     * are added only when non-null.
     */
    private fun logNotifications(
        event: ACSEvent,
        nbrOfNotifications: Int,
        nbrOfCamerasInSystem: Int,
        nbrOfUnreadNotifications: Int? = null,
        nbrOfCamerasInList: Int? = null
    ) {
        val bundle = Bundle().apply {
            putInt(ACSParam.NBR_OF_NOTIFICATIONS, nbrOfNotifications)
            putInt(CoreParam.NBR_OF_CAMERAS, nbrOfCamerasInSystem)
            nbrOfUnreadNotifications?.let {
                putInt(ACSParam.NBR_OF_UNREAD_NOTIFICATIONS, it)
            }
            nbrOfCamerasInList?.let {
                putInt(ACSParam.NBR_OF_CAMERAS_WITH_NOTIFICATIONS, it)
            }
        }
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.NOTIFICATION, event, bundle, EventType.INFO)
    }

    private enum class ACSEvent : Event {
        LIST_ITEM_CLICKED,
        SEARCH,
        DEVICE_LIST_DISPLAYED,
        SYSTEM_LIST_DISPLAYED;

        /**
         * Each constant computes its id once, when the enum is initialised.
         */
        override val analyticsId: String = validEventId()
    }

    private enum class ACSParam : Param {
        TIME_SINCE,
        TRIGGER_TYPE,
        CALL_STATE,
        NBR_OF_NOTIFICATIONS,
        NBR_OF_UNREAD_NOTIFICATIONS,
        NBR_OF_CAMERAS_WITH_NOTIFICATIONS;

        /**
         * Param keys are resolved the same way as the event ids above.
         */
        override val analyticsId: String = validParamId()
    }
}
