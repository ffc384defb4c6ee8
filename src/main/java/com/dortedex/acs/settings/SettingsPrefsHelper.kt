/*
 * Reads and writes the user's settings in the private "settings_prefs" SharedPreferences file,
 * through static functions that Java code can call as well. Global switches are plain boolean keys
 * with fixed defaults, and most of those defaults are true. The local-notification switch and the
 * connection type are stored per system, under a key built from a prefix and the system's database
 * id. For that reason deleteLocalSystemPref has to remove both keys when a system goes away.
 * Setters write with apply(), which updates the in-memory values at once and writes the file in
 * the background.
 */
package com.dortedex.acs.settings

import android.content.Context
import android.content.SharedPreferences
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.notifications.local.LocalNotificationConnectionType

/**
 * The user's settings, as the settings screens store them in the "settings_prefs" file. The
 * keys are the preference keys of those screens.
 */
class SettingsPrefsHelper private constructor() {

    /**
     * These keys are shared with the settings screens' preference definitions. Renaming one leaves
     * the value stored under the old name unread.
     */
    companion object {
        const val RECEIVE_DOORSTATION_CALLS_KEY = "receive_doorstation_calls"
        const val SHOW_MISSED_CALL_NOTIFICATIONS_KEY = "show_missed_call_notifications"
        const val SHOW_ANSWERED_BY_OTHER_NOTIFICATIONS_KEY = "show_answered_by_other_notifications"
        const val SHOW_SERVER_NOTIFICATIONS_KEY = "show_server_notifications"
        const val REMOTE_NOTIFICATIONS_KEY = "remote_notifications"
        const val LOCAL_NOTIFICATIONS_KEY = "local_notifications"
        const val LOCAL_NOTIFICATIONS_SCHEDULE_KEY = "local_notifications_schedule"
        const val POST_NOTIFICATIONS_KEY = "post_notifications"
        const val DYNAMIC_STREAMING_KEY = "dynamic_streaming"
        const val USE_SERVER_TIME_ZONE_KEY = "use_server_time_zone"

        /**
         * Prefixes of the per-system keys, with the system's database id appended: system 42 keeps
         * its switch under local_notifications_system_42 and its connection type under
         * local_notifications_connection_type_42.
         */
        private const val LOCAL_SYSTEM_KEY_PREFIX = "local_notifications_system_"
        private const val LOCAL_CONNECTION_TYPE_KEY_PREFIX = "local_notifications_connection_type_"

        /**
         * This is a getter, not a stored value: each use asks the application context for the
         * file, so no preferences object is kept in this class between calls.
         */
        internal val prefs: SharedPreferences
            get() = AcsApplication.context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE)

        /**
         * The second argument of each getter is what a user who never touched the setting gets;
         * here doorstation calls are received by default.
         */
        @JvmStatic
        fun receiveDoorstationCalls() = prefs.getBoolean(RECEIVE_DOORSTATION_CALLS_KEY, true)

        @JvmStatic
        fun showMissedCallNotifications() = prefs.getBoolean(SHOW_MISSED_CALL_NOTIFICATIONS_KEY, true)

        @JvmStatic
        fun showAnsweredByOtherDeviceNotifications() =
            prefs.getBoolean(SHOW_ANSWERED_BY_OTHER_NOTIFICATIONS_KEY, true)

        @JvmStatic
        fun showServerNotifications() = prefs.getBoolean(SHOW_SERVER_NOTIFICATIONS_KEY, true)

        @JvmStatic
        fun allowRemoteNotifications() = prefs.getBoolean(REMOTE_NOTIFICATIONS_KEY, true)

        @JvmStatic
        fun allowDynamicStreaming() = prefs.getBoolean(DYNAMIC_STREAMING_KEY, true)

        /**
         * Off unless the user turns it on, unlike most of the switches above.
         */
        @JvmStatic
        fun useServerTimeZone() = prefs.getBoolean(USE_SERVER_TIME_ZONE_KEY, false)

        @JvmStatic
        fun isLocalNotificationsScheduleEnabled() =
            prefs.getBoolean(LOCAL_NOTIFICATIONS_SCHEDULE_KEY, false)

        /**
         * Because of apply(), a read right after this sees the new value, even though the disk
         * write finishes later.
         */
        @JvmStatic
        fun setLocalNotificationsScheduleEnabled(enabled: Boolean) {
            prefs.edit().putBoolean(LOCAL_NOTIFICATIONS_SCHEDULE_KEY, enabled).apply()
        }

        /**
         * The key of the switch that turns local notifications on for one system.
         */
        @JvmStatic
        fun constructLocalSystemPrefKey(systemDbId: Long) = "$LOCAL_SYSTEM_KEY_PREFIX$systemDbId"

        /**
         * A system that was never configured has local notifications off.
         */
        @JvmStatic
        fun allowLocalNotificationsForSystem(systemDbId: Long) =
            prefs.getBoolean(constructLocalSystemPrefKey(systemDbId), false)

        @JvmStatic
        fun setLocalNotificationsForSystem(systemDbId: Long, allow: Boolean) {
            prefs.edit().putBoolean(constructLocalSystemPrefKey(systemDbId), allow).apply()
        }

        /**
         * One of [LocalNotificationConnectionType]'s values; all connections unless set.
         */
        @JvmStatic
        fun getLocalNotificationConnectionType(systemDbId: Long): String =
            prefs.getString("$LOCAL_CONNECTION_TYPE_KEY_PREFIX$systemDbId", null)
                ?: LocalNotificationConnectionType.ALL_CONNECTION

        /**
         * The string is stored exactly as given; nothing here checks it against
         * LocalNotificationConnectionType.
         */
        @JvmStatic
        fun setLocalNotificationConnectionType(systemDbId: Long, connectionType: String) {
            prefs.edit().putString("$LOCAL_CONNECTION_TYPE_KEY_PREFIX$systemDbId", connectionType).apply()
        }

        /**
         * Forgets a removed system's local-notification settings.
         */
        @JvmStatic
        fun deleteLocalSystemPref(systemDbId: Long) {
            // Both per-system keys are removed in one editor and applied together. A later read
            // then returns the defaults, false and ALL_CONNECTION.
            prefs.edit()
                .remove(constructLocalSystemPrefKey(systemDbId))
                .remove("$LOCAL_CONNECTION_TYPE_KEY_PREFIX$systemDbId")
                .apply()
        }
    }
}
