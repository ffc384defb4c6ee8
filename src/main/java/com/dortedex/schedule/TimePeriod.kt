/*
 * Models a daily time window, given in milliseconds since midnight, that applies on a set of
 * weekdays. The constructor rejects a start or end outside one day. An end of 0 stands for
 * midnight at the end of the day. contains reads the weekday and clock time of an epoch instant
 * from Calendar.getInstance, which uses the default time zone. Formatting renders the millisecond
 * offsets as HH:mm.
 */
package com.dortedex.schedule

import java.time.DayOfWeek
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date

/** A time period in a day, on given days of the week. */
data class TimePeriod(
    val startMs: Long,
    val endMs: Long,
    val days: Set<DayOfWeek>,
) {
    init {
        // The upper bound is 86,399,999, so 24:00 cannot be stored directly; an end of 0 is read
        // as midnight instead.
        require(startMs in 0..(MILLIS_IN_DAY - 1)) { "Start time must be within a day" }
        require(endMs in 0..(MILLIS_IN_DAY - 1)) { "End time must be within a day" }
    }

    fun contains(epochMs: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date(epochMs)
        // Calendar numbers days Sunday=1 to Saturday=7, while DayOfWeek numbers them Monday=1 to
        // Sunday=7. For example, Monday 2 becomes 1 and Sunday 1 becomes 7.
        val day = calendar.get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
        if (!days.contains(DayOfWeek.of(day))) return false

        val timeOfDay =
            calendar.get(Calendar.HOUR_OF_DAY) * MILLIS_IN_HOUR +
                calendar.get(Calendar.MINUTE) * MILLIS_IN_MINUTE +
                calendar.get(Calendar.SECOND) * MILLIS_IN_SECOND +
                calendar.get(Calendar.MILLISECOND)
        // An end of 0 becomes 86,400,000, so a 22:00–00:00 period covers everything up to
        // midnight.
        val effectiveEndMs =
            if (endMs == 0L) {
                MILLIS_IN_DAY
            } else {
                endMs
            }
        // This equals startMs <= timeOfDay < effectiveEndMs. For 08:00–17:00, exactly 17:00 gives
        // false. Any period whose nonzero end is not after its start never matches.
        return !(startMs > timeOfDay || timeOfDay >= effectiveEndMs)
    }

    fun toHumanFriendlyString(): String {
        return "TimePeriod(${startMs.timeSinceMidnight()}-${endMs.timeSinceMidnight()} " + "on $days)"
    }

    companion object {
        // Office hours are 8-17 every weekday.
        val TIME_PERIOD_OFFICE_HOURS =
            TimePeriod(
                MILLIS_IN_HOUR * 8,
                MILLIS_IN_HOUR * 17,
                setOf(
                    DayOfWeek.MONDAY,
                    DayOfWeek.TUESDAY,
                    DayOfWeek.WEDNESDAY,
                    DayOfWeek.THURSDAY,
                    DayOfWeek.FRIDAY,
                ),
            )

        private const val HOUR_PATTERN = "HH:mm"
        private val formatter = DateTimeFormatter.ofPattern(HOUR_PATTERN)

        private fun Long.timeSinceMidnight(): String {
            // The offset is read as an instant on the epoch day in UTC, so the clock reading
            // equals the offset. For example, 28,800,000 gives "08:00".
            return Instant.ofEpochMilli(this.coerceIn(0, MILLIS_IN_DAY - 1))
                .atZone(ZoneOffset.UTC)
                .toLocalDateTime()
                .format(formatter)
        }

        /**
         * 86,400,000.
         */
        const val MILLIS_IN_DAY = 1000 * 60 * 60 * 24L
        const val MILLIS_IN_HOUR = 1000 * 60 * 60L
        const val MILLIS_IN_MINUTE = 1000 * 60L
        const val MILLIS_IN_SECOND = 1000L
    }
}

fun Collection<TimePeriod>.toHumanFriendlyString(): String {
    return this.joinToString("\n") { it.toHumanFriendlyString() }
}
