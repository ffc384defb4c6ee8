/*
 * Base event that carries system info, an id, timestamps held as strings and optional FCM
 * analytics data. Its companion converts between those date strings and epoch milliseconds, using
 * a fixed pattern in UTC.
 */
package com.dortedex.acs.data

import com.dortedex.acs.notifications.remote.FcmMessageAnalyticsData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

open class Event(
        open val system: SystemInfo,
        open val eventId: String?,
        open val timestamp: String,
        open val initiationTime: String,
        open val fcmAnalyticsData: FcmMessageAnalyticsData? = null) {
    companion object {
        private const val EVENT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"
        private const val TIME_ZONE = "UTC"

        /**
         * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
         * callers; "1970-01-01 00:00:00.000" parses to 0.
         */
        fun getEventDateFormat() = SimpleDateFormat(EVENT_DATE_PATTERN, Locale.ROOT)
                .apply { timeZone = SimpleTimeZone(0, TIME_ZONE) }

        fun dateStringToMillis(dateToFormat: String, patternFormat: SimpleDateFormat): Long {
            // parse throws ParseException when the string does not match the pattern.
            val date: Date = patternFormat.parse(dateToFormat)!!
            return date.time
        }

        fun millisToDateString(millis: Long): String = getEventDateFormat().format(Date(millis))
    }
}
