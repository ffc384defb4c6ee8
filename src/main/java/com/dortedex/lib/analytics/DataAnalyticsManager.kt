package com.dortedex.lib.analytics

import android.os.Bundle
import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.EventBuilder
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.Status
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.log.AxisLog

/**
 * Collects the app's usage events, user properties and non-fatal errors once the user has allowed
 * data collection ([enable]). Events are named "<category>_<event>" and carry their parameters plus
 * the event type and, where given, the status. No analytics service is part of this build, so the
 * collected data is written to the app log (console and log file) under [LOG_TITLE].
 */
class DataAnalyticsManager private constructor() {

    @Volatile
    var isEnabled: Boolean = false
        private set

    /**
     * Turns data collection on or off; nothing is collected while it is off.
     */
    fun enable(enabled: Boolean) {
        isEnabled = enabled
        AxisLog.i(LOG_TITLE, "Data collection ${if (enabled) "enabled" else "disabled"}")
    }

    fun logEvent(category: Category, event: Event, eventType: EventType) =
        logEvent(category, event, null, eventType, null)

    fun logEvent(category: Category, event: Event, data: Bundle, eventType: EventType) =
        logEvent(category, event, data, eventType, null)

    fun logEvent(category: Category, event: Event, params: Bundle? = null, eventType: EventType, status: Status? = null) {
        val bundle = params?.let { Bundle(it) } ?: Bundle()
        status?.let {
            bundle.putString(CoreParam.STATUS.analyticsId, (if (it.isSuccess) CoreParamValue.SUCCESS else CoreParamValue.ERROR).analyticsId)
            it.errorMessage?.let { message -> bundle.putString(CoreParam.REASON.analyticsId, message) }
        }
        logEvent(EventBuilder.getEvent(category.analyticsId, event.analyticsId), bundle, eventType)
    }

    /**
     * Logs an event with one number, e.g. a count or a distance, as its [VALUE_PARAM].
     */
    fun logEvent(category: Category, event: Event, value: Int, eventType: EventType) =
        logEvent(category, event, Bundle().apply { putInt(VALUE_PARAM, value) }, eventType)

    fun logEvent(category: Category, event: Event, param: Param, value: String, eventType: EventType) =
        logEvent(category, event, Bundle().apply { putString(param.analyticsId, value) }, eventType)

    fun logEvent(category: Category, event: Event, param: Param, value: Int, eventType: EventType) =
        logEvent(category, event, Bundle().apply { putInt(param.analyticsId, value) }, eventType)

    fun logEvent(event: String, param: String, value: String, eventType: EventType) =
        logEvent(event, Bundle().apply { putString(param, value) }, eventType)

    /**
     * Logs the event named [event] (see [EventBuilder]) with [params] and the event type.
     */
    fun logEvent(event: String, params: Bundle, eventType: EventType) {
        if (!isEnabled) return
        val bundle = Bundle(params).apply { putString(EVENT_TYPE_PARAM, eventType.eventType) }
        AxisLog.i(LOG_TITLE, "Event $event ${bundle.toText()}")
    }

    internal fun logScreenView(screenName: String, screenClass: String) {
        if (!isEnabled) return
        AxisLog.i(LOG_TITLE, "Screen $screenName ($screenClass)")
    }

    fun setUserProperty(name: String, value: String?) {
        if (!isEnabled) return
        AxisLog.i(LOG_TITLE, "User property $name=$value")
    }

    fun logNonFatalError(throwable: Throwable) {
        if (!isEnabled) return
        AxisLog.e(LOG_TITLE, "Non-fatal error: ${throwable.javaClass.name}: ${throwable.message}", throwable)
    }

    fun logNonFatalError(message: String) = logNonFatalError(Exception(message))

    /**
     * Adds a line to the trail kept for crash reports.
     */
    fun logCrashLogMessage(message: String) {
        if (!isEnabled) return
        AxisLog.i(LOG_TITLE, "Crash log: $message")
    }

    /**
     * Crashes the app on purpose, to try out crash reporting.
     */
    fun forceCrash(): Nothing = throw RuntimeException("Crash forced for testing crash reporting")

    private fun Bundle.toText(): String =
        keySet().sorted().joinToString(", ", "{", "}") { "$it=${@Suppress("DEPRECATION") get(it)}" }

    companion object {
        const val LOG_TITLE = "Analytics"
        const val EVENT_TYPE_PARAM = "event_type"
        const val VALUE_PARAM = "value"

        @get:JvmName("instance")
        val instance: DataAnalyticsManager by lazy { DataAnalyticsManager() }

        @JvmStatic
        fun getInstance(): DataAnalyticsManager = instance
    }
}
