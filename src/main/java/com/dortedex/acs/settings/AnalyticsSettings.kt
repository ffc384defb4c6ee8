/*
 * Turns settings changes into analytics events. Each public call packs one value into a Bundle and
 * passes it to DataAnalyticsManager.getInstance().logEvent, together with an event built once in
 * the companion object. Toggle methods map a Boolean to the action parameter, while the
 * additional-functions and connection-type methods forward a caller string unchanged. All entry
 * points live in the companion object, so callers use them without creating an instance, and no
 * state changes after the events are built. Most methods also write a line through AxisLog.i
 * before logging the event.
 */
package com.dortedex.acs.settings

import android.os.Bundle
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.log.AxisLog

class AnalyticsSettings {

    /**
     * Event names passed to EventBuilder.getEvent; each is paired below with a group string such
     * as doorstation, liveview, notification or general.
     */
    private object Event {
        const val DOORSTATION_TOGGLE = "toggledevicecall"
        const val DOORSTATION_MISSED_CALL_TOGGLE = "toggleshowmissedcall"
        const val DOORSTAION_ANSWERED_BY_OTHER_DEVICE_TOGGLE = "toggleshowansweredbyother"
        const val DYNAMIC_STREAMING_TOGGLE = "toggledynamicstreaming"
        const val REMOTE_NOTIFICATION_TOGGLE = "toggleremotenotification"
        const val SERVER_NOTIFICATION_TOGGLE = "togglecustomnotification"
        const val LOCAL_NOTIFICATION_TOGGLE = "togglelocalnotification"
        const val ADDITIONAL_FUNCTIONS = "additionalfunctions"
        const val LOCAL_CONNECTION_TYPE = "localconnectiontype"
    }

    /**
     * The only two values a Boolean toggle is reported as under the action parameter.
     */
    private object ParamValue {
        const val ENABLE = "enable"
        const val DISABLE = "disable"
    }

    /**
     * Bundle keys: action is set by the toggle methods, and code and connectiontype by the two
     * string methods.
     */
    private object ParamName {
        const val ACTION = "action"
        const val CODE = "code"
        const val CONNECTION_TYPE = "connectiontype"
    }

    /**
     * Events are created once when the companion object initializes and are reused for every log
     * call, so changing a name or group here changes every later report of that setting.
     */
    companion object {
        private val doorstationSettingDeviceCall = EventBuilder.getEvent(
                "doorstation", Event.DOORSTATION_TOGGLE)

        private val doorstationSettingMissedCall = EventBuilder.getEvent(
                "doorstation", Event.DOORSTATION_MISSED_CALL_TOGGLE)

        private val doorstationSettingAnsweredByOther = EventBuilder.getEvent(
                "doorstation",
                Event.DOORSTAION_ANSWERED_BY_OTHER_DEVICE_TOGGLE)

        private val dynamicStreaming = EventBuilder.getEvent(
                "liveview", Event.DYNAMIC_STREAMING_TOGGLE)

        private val serverNotification = EventBuilder.getEvent(
                "notification", Event.SERVER_NOTIFICATION_TOGGLE)

        private val remoteNotificaions = EventBuilder.getEvent(
                "notification", Event.REMOTE_NOTIFICATION_TOGGLE)

        private val localNotificaions = EventBuilder.getEvent(
                "notification", Event.LOCAL_NOTIFICATION_TOGGLE)

        private val additionalFunctions = EventBuilder.getEvent(
                "general", Event.ADDITIONAL_FUNCTIONS)

        private val localNotificationConnectionType = EventBuilder.getEvent(
                "notification", Event.LOCAL_CONNECTION_TYPE)

        /**
         * Reports the receive-door-station-call toggle; for example enabled = true puts action =
         * enable into the Bundle and logs it as a FEATURE event.
         */
        fun logDoorstationSettingChanged(enabled: Boolean) {
            AxisLog.i("Change setting receive door station call to: $enabled")
            val params = Bundle()
            params.putString(ParamName.ACTION,
                    if (enabled) ParamValue.ENABLE else ParamValue.DISABLE)
            DataAnalyticsManager.getInstance().logEvent(doorstationSettingDeviceCall,
                    params, EventType.FEATURE)
        }

        /**
         * Same pattern as the toggles around it but without an AxisLog line, so only the analytics
         * event records the change.
         */
        fun logShowMissedCallNotificationSettingChanged(enabled: Boolean) {
            val params = Bundle()
            params.putString(ParamName.ACTION,
                    if (enabled) ParamValue.ENABLE else ParamValue.DISABLE)
            DataAnalyticsManager.getInstance().logEvent(doorstationSettingMissedCall,
                    params, EventType.FEATURE)
        }

        fun logShowAnsweredByOtherDeviceNotification(enabled: Boolean) {
            val params = Bundle()
            params.putString(ParamName.ACTION,
                    if (enabled) ParamValue.ENABLE else ParamValue.DISABLE)
            DataAnalyticsManager.getInstance().logEvent(doorstationSettingAnsweredByOther,
                    params, EventType.FEATURE)
        }

        /**
         * Reports the dynamic streaming toggle under the liveview group; false yields action =
         * disable.
         */
        fun logDynamicStreaming(enabled: Boolean) {
            AxisLog.i("Change setting dynamic streaming to: $enabled")
            val params = Bundle()
            params.putString(ParamName.ACTION,
                    if (enabled) ParamValue.ENABLE else ParamValue.DISABLE)
            DataAnalyticsManager.getInstance().logEvent(dynamicStreaming,
                    params, EventType.FEATURE)
        }

        fun logServerNotification(enabled: Boolean) {
            AxisLog.i("Change setting server notification to: $enabled")
            val params = Bundle()
            params.putString(ParamName.ACTION,
                    if (enabled) ParamValue.ENABLE else ParamValue.DISABLE)
            DataAnalyticsManager.getInstance().logEvent(serverNotification,
                    params, EventType.FEATURE)
        }

        fun logRemoteNotifications(enabled: Boolean) {
            AxisLog.i("Change setting remote notifications to: $enabled")
            val params = Bundle()
            params.putString(ParamName.ACTION,
                    if (enabled) ParamValue.ENABLE else ParamValue.DISABLE)
            DataAnalyticsManager.getInstance().logEvent(remoteNotificaions,
                    params, EventType.FEATURE)
        }

        fun logLocalNotifications(enabled: Boolean) {
            AxisLog.i("Change setting local notifications to: $enabled")
            val params = Bundle()
            params.putString(ParamName.ACTION,
                    if (enabled) ParamValue.ENABLE else ParamValue.DISABLE)
            DataAnalyticsManager.getInstance().logEvent(localNotificaions,
                    params, EventType.FEATURE)
        }

        /**
         * Sends the given code verbatim under the code parameter, with no mapping or check.
         */
        fun logAdditionalFunctions(code: String) {
            AxisLog.i("Additional functions enabled for: $code")
            val params = Bundle()
            params.putString(ParamName.CODE, code)
            DataAnalyticsManager.getInstance().logEvent(additionalFunctions,
                    params, EventType.FEATURE)
        }

        /**
         * Unlike the others, this is logged with EventType.INFO rather than FEATURE; the
         * connection type string is passed through unchanged.
         */
        fun logLocalNotificationConnectionType(connectionType: String) {
            AxisLog.i("Local notification connection type selected: $connectionType")
            val params = Bundle()
            params.putString(ParamName.CONNECTION_TYPE, connectionType)
            DataAnalyticsManager.getInstance()
                .logEvent(localNotificationConnectionType, params, EventType.INFO)
        }
    }
}
