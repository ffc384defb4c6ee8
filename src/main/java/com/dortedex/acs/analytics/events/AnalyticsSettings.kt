/*
 * Turns settings changes into analytics feature events. Each companion function writes an info log
 * line, packs the new state into a Bundle under a short parameter key, and passes category, event
 * and bundle to the shared DataAnalyticsManager instance. Every Boolean setting maps true to the
 * ENABLE analytics id of CoreParamValue and false to the DISABLE one, so each toggle reports a
 * single action parameter. The parameter keys and the event enum are private, so callers reach
 * analytics only through these functions. No state is kept between calls.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import androidx.annotation.Keep

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.log.AxisLog

/**
 * Usage statistics specific to the settings view.
 *
 */
class AnalyticsSettings {

    /**
     * The functions sit in the companion so callers invoke them on the class without creating an
     * instance.
     */
    companion object {

        fun logDoorstationSettingChanged(enabled: Boolean) {
            AxisLog.i("Change setting receive intercom call to: $enabled")
            val bundle = Bundle().apply {
                // The bundle stores a string id, not the raw boolean. enabled=true stores ENABLE's
                // analyticsId and false stores DISABLE's.
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            // Door-station toggles go under the DOOR_STATION category, while the notification
            // toggles below use NOTIFICATION.
            DataAnalyticsManager.instance.logEvent(CoreCategory.DOOR_STATION, ACSEvent.TOGGLE_DEVICE_CALL, bundle, EventType.FEATURE)
        }

        fun logShowMissedCallNotificationSettingChanged(enabled: Boolean) {
            AxisLog.i("Change setting show intercom missed call notification to: $enabled")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.DOOR_STATION, ACSEvent.TOGGLE_SHOW_MISSED_CALL, bundle, EventType.FEATURE)
        }

        fun logShowHandledByOtherDeviceNotification(enabled: Boolean) {
            AxisLog.i("Change setting show intercom handled by other notification to: $enabled")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.DOOR_STATION, ACSEvent.TOGGLE_SHOW_ANSWERED_BY_OTHER, bundle, EventType.FEATURE)
        }

        fun logDynamicStreaming(enabled: Boolean) {
            AxisLog.i("Change setting dynamic streaming to: $enabled")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, ACSEvent.TOGGLE_DYNAMIC_STREAMING, bundle, EventType.FEATURE)
        }

        fun logServerNotification(enabled: Boolean) {
            AxisLog.i("Change setting server notification to: $enabled")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.NOTIFICATION, ACSEvent.TOGGLE_CUSTOM_NOTIFICATION, bundle, EventType.FEATURE)
        }

        /**
         * The system name reaches only the log line. The bundle holds just the action, so events
         * for different systems look identical in analytics.
         */
        fun logLocalNotifications(enabled: Boolean, name: String) {
            AxisLog.i("Change setting local notification for system: $name to: $enabled")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.NOTIFICATION, ACSEvent.TOGGLE_LOCAL_NOTIFICATION, bundle, EventType.FEATURE)
        }

        fun logLocalNotificationScheduleToggled(enabled: Boolean, timePeriodCount: Int) {
            AxisLog.i("Changing schedule setting for local notifications to $enabled with $timePeriodCount time periods")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
                // The count is stored as an Int alongside the action. For example, enabling a
                // schedule with 3 periods sends the ENABLE id and timeperiodcount=3 under one
                // TOGGLE_LOCAL_SCHEDULE event.
                putInt(ParamName.TIME_PERIOD_COUNT, timePeriodCount)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.NOTIFICATION, ACSEvent.TOGGLE_LOCAL_SCHEDULE, bundle, EventType.FEATURE)
        }

        fun logRemoteNotifications(enabled: Boolean) {
            AxisLog.i("Change setting remote notifications to: $enabled")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.NOTIFICATION, ACSEvent.TOGGLE_REMOTE_NOTIFICATION, bundle, EventType.FEATURE)
        }

        /**
         * The code string is sent unchanged under the code key. There is no action parameter here,
         * and the log line describes every call as an enable.
         */
        fun logAdditionalFunctions(code: String) {
            AxisLog.i("Additional functions enabled for: $code")
            val bundle = Bundle()
            bundle.putString(ParamName.CODE, code)
            DataAnalyticsManager.instance.logEvent(CoreCategory.GENERAL, ACSEvent.ADDITIONAL_FUNCTIONS, bundle, EventType.FEATURE)
        }

        fun logUseServerTimeZone(enabled: Boolean) {
            AxisLog.i("Change setting use server time zone to: $enabled")
            val bundle = Bundle().apply {
                putString(ParamName.ACTION, if (enabled) CoreParamValue.ENABLE.analyticsId else CoreParamValue.DISABLE.analyticsId)
            }
            DataAnalyticsManager.instance.logEvent(CoreCategory.GENERAL, ACSEvent.TOGGLE_USE_SERVER_TIME_ZONE, bundle, EventType.FEATURE)
        }
    }

    /**
     * The keys are plain string constants, so editing one silently changes the parameter name that
     * every event using it reports.
     */
    private object ParamName {
        const val ACTION = "action"
        const val CONNECTION_TYPE = "connectiontype"
        const val CODE = "code"
        const val TIME_PERIOD_COUNT = "timeperiodcount"
    }

    @Keep
    private enum class ACSEvent : Event {
        TOGGLE_DEVICE_CALL,
        TOGGLE_SHOW_MISSED_CALL,
        TOGGLE_SHOW_ANSWERED_BY_OTHER,
        TOGGLE_DYNAMIC_STREAMING,
        TOGGLE_CUSTOM_NOTIFICATION,
        TOGGLE_REMOTE_NOTIFICATION,
        TOGGLE_LOCAL_NOTIFICATION,
        TOGGLE_LOCAL_SCHEDULE,
        ADDITIONAL_FUNCTIONS,
        LOCAL_CONNECTION_TYPE,
        TOGGLE_USE_SERVER_TIME_ZONE;

        /**
         * Each constant's analyticsId is computed once, at enum initialization, by the library
         * helper validEventId.
         */
        override val analyticsId = validEventId()
    }
}
