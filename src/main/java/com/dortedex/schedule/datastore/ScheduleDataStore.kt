/*
 * Keeps the app's schedules as one protobuf SchedulesData message in the Context's
 * scheduleDataStore, reached through a lazily built singleton. The companion helpers build the
 * nested messages from the inside out: day values go into time periods, time periods into a
 * schedule, and schedules into the container. Readers collect allSchedules. Writers call
 * setSchedule, which overwrites everything stored.
 */
package com.dortedex.schedule.datastore

import android.content.Context
import com.dortedex.acs.database.DatabaseContextProvider
import com.dortedex.schedule.proto.DayOfWeekData
import com.dortedex.schedule.proto.ScheduleData
import com.dortedex.schedule.proto.SchedulesData
import com.dortedex.schedule.proto.TimePeriodData
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

class ScheduleDataStore private constructor(private val context: Context) {
    companion object {
        /**
         * Built on first access, so DatabaseContextProvider.context must already be set by then.
         */
        val INSTANCE: ScheduleDataStore by lazy {
            ScheduleDataStore(DatabaseContextProvider.context)
        }

        fun createSchedulesData(schedules: List<ScheduleData>): SchedulesData =
            SchedulesData.newBuilder().apply {
                addAllSchedule(schedules)
            }.build()

        fun createScheduleData(
            name: String,
            timePeriods: Set<TimePeriodData>,
            enabled: Boolean = true,
        ): ScheduleData =
            ScheduleData.newBuilder().apply {
                // The labelled receiver writes the builder's field, because the parameter of the
                // same name would otherwise shadow it.
                this@apply.name = name
                this@apply.enabled = enabled
                addAllTimePeriod(timePeriods)
            }.build()

        fun createTimePeriodData(
            startMs: Int,
            endMs: Int,
            days: Set<DayOfWeekData>,
        ): TimePeriodData = TimePeriodData.newBuilder().apply {
            this@apply.startMs = startMs
            this@apply.endMs = endMs
            addAllDay(days)
        }.build()

        fun createDayOfWeekData(
            dayOfWeek: Int,
        ): DayOfWeekData = DayOfWeekData.newBuilder().apply {
            this.day = dayOfWeek
        }.build()
    }

    // Read errors fall back to an empty SchedulesData
    val allSchedules: Flow<List<ScheduleData>>
        get() = context.scheduleDataStore.data
            .catch {
                if (it is IOException) {
                    emit(SchedulesData.getDefaultInstance())
                } else {
                    // Any exception that is not an IOException reaches the collector unchanged.
                    throw it
                }
            }
            .map { scheduleData ->
                scheduleData.scheduleList
            }

    // Replaces all stored schedules with the given one
    suspend fun setSchedule(scheduleData: ScheduleData) {
        // updateData applies the transform as one atomic read-modify-write. clear() wipes the
        // current message first, so writing A over stored [B, C] leaves exactly [A].
        context.scheduleDataStore.updateData { current ->
            current.toBuilder()
                .clear()
                .addSchedule(scheduleData)
                .build()
        }
    }
}
