package com.dortedex.acs.extensions

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
 */
private const val MILLIS_IN_DAY = 24*60*60*1000L

internal fun Long.timeOfDayString(is24Hour: Boolean): String =
    toLocalDateTime().format(DateTimeFormatter.ofPattern(is24Hour.timeOfDayPattern()))

internal fun Long.dateString(): String {
    var dateString = toLocalDateTime().format(DateTimeFormatter.ofPattern("EEEE dd MMM"))
    if (dateString.isNotEmpty()) {
        // Uppercases only the first character, for locales whose day names are written in
        // lowercase. The guard keeps an empty result from indexing out of range.
        dateString = dateString[0].toString().uppercase() + dateString.substring(1)
    }
    return dateString
}

internal fun Long.formattedTimeSinceMidnight(is24Hour: Boolean): String {
    // The input is milliseconds since midnight, not an epoch time. UTC keeps the zone from
    // shifting it, e.g. 3,600,000 becomes "01:00" or "1:00 AM".
    return toTimeOfDay().format(DateTimeFormatter.ofPattern(is24Hour.timeOfDayPattern()))
}

/**
 * Converts a Long storing milliseconds since the epoch to LocalDateTime in the system default time zone.
 */
private fun Long.toLocalDateTime(): LocalDateTime =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDateTime()

/**
 * Converts a Long storing milliseconds since midnight to LocalDateTime with UTC timezone.
 * Negative values will be given a time equal to 00:00 and values after number of milliseconds in one day will be given a time equal to 23:59.
 */
private fun Long.toTimeOfDay(): LocalDateTime =
    Instant.ofEpochMilli(coerceIn(0..(MILLIS_IN_DAY-1))).atZone(ZoneOffset.UTC).toLocalDateTime()

/**
 * true gives 24-hour time such as "13:05". false gives 12-hour time with an AM/PM marker, such as
 * "1:05 PM".
 */
private fun Boolean.timeOfDayPattern() =
    if (this) "HH:mm" else "h:mm a"
