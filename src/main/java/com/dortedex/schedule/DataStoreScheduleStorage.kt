/*
 * Stores a Schedule in ScheduleDataStore by converting it, its time periods and their days into
 * proto data objects, and converts them back on read. getSchedule returns the first stored
 * schedule, or DEFAULT_SCHEDULE when none is stored.
 */
package com.dortedex.schedule

import com.dortedex.schedule.datastore.ScheduleDataStore
import com.dortedex.schedule.proto.DayOfWeekData
import com.dortedex.schedule.proto.ScheduleData
import com.dortedex.schedule.proto.TimePeriodData
import java.time.DayOfWeek
import kotlinx.coroutines.flow.first

class DataStoreScheduleStorage(
    private val dataStore: ScheduleDataStore = ScheduleDataStore.INSTANCE
) : ScheduleStorage {
    override suspend fun setSchedule(schedule: Schedule) {
        dataStore.setSchedule(schedule.toData())
    }

    override suspend fun getSchedule(): Schedule {
        // Only the first value emitted by the flow is read, so this call returns a snapshot and
        // does not wait for later updates.
        return dataStore.allSchedules.first().map {
            it.toSchedule()
        }.firstOrNull() ?: Schedule.DEFAULT_SCHEDULE
    }
}

private fun Schedule.toData(): ScheduleData =
    ScheduleDataStore.createScheduleData(name, timePeriods.map { it.toData() }.toSet())

private fun ScheduleData.toSchedule(): Schedule =
    Schedule(
        name,
        timePeriodList.map { it.toTimePeriod() }.toSet(),
        enabled,
    )

/**
 * Times are narrowed to Int, so they round-trip only within Int range, about 2,147,483,647 ms.
 */
private fun TimePeriod.toData(): TimePeriodData =
    ScheduleDataStore.createTimePeriodData(
        startMs.toInt(),
        endMs.toInt(),
        days.map { it.toData() }.toSet()
    )

private fun TimePeriodData.toTimePeriod(): TimePeriod =
    TimePeriod(
        startMs.toLong(),
        endMs.toLong(),
        dayList.map { it.toDayOfWeek() }.toSet()
    )

/**
 * DayOfWeek values run from 1 (Monday) to 7 (Sunday), and DayOfWeek.of below throws for any other
 * stored number.
 */
private fun DayOfWeek.toData(): DayOfWeekData =
    ScheduleDataStore.createDayOfWeekData(value)

private fun DayOfWeekData.toDayOfWeek(): DayOfWeek =
    DayOfWeek.of(day)
