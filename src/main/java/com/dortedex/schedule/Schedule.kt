/*
 * Holds a named set of time periods with an enabled flag, and tests whether an instant falls in
 * any period.
 */
package com.dortedex.schedule

data class Schedule(
    val name: String,
    val timePeriods: Set<TimePeriod> = setOf(),
    val enabled: Boolean = true,
) {

    companion object {
        const val DEFAULT_SCHEDULE_NAME = "Default schedule"
        val DEFAULT_SCHEDULE =
            Schedule(DEFAULT_SCHEDULE_NAME)
    }

    fun contains(epochMs: Long): Boolean {
        // With no periods, every instant matches, so DEFAULT_SCHEDULE matches every time.
        if (timePeriods.isEmpty()) return true

        timePeriods.forEach {
            if (it.contains(epochMs)) return true
        }

        return false
    }
}
