/*
 * Saves and loads one Schedule through suspending calls.
 */
package com.dortedex.schedule

interface ScheduleStorage {
    suspend fun setSchedule(schedule: Schedule)

    suspend fun getSchedule(): Schedule
}
