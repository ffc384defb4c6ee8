/*
 * Keeps the start, end and days of one period in separate flows, so each can be edited on its own,
 * and combines them into a TimePeriod flow. The validity checks read the raw flows directly rather
 * than the combined value.
 */
package com.dortedex.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.time.DayOfWeek
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/** Edits to parts of a time period that the view model can independently update. */
class TimePeriodViewModel(
    initialTimePeriod: TimePeriod = TimePeriod.TIME_PERIOD_OFFICE_HOURS
) : ViewModel() {
    private val _startTime = MutableStateFlow<Long>(initialTimePeriod.startMs)
    private val _endTime = MutableStateFlow<Long>(initialTimePeriod.endMs)
    private val _days = MutableStateFlow<Set<DayOfWeek>>(initialTimePeriod.days)

    val timePeriod =
        combine(_startTime, _endTime, _days) { startTime, endTime, days ->
            TimePeriod(startTime, endTime, days)
        }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(TIMEOUT_MILLIS),
                initialValue =
                    TimePeriod(_startTime.value, _endTime.value, _days.value),
            )

    val isInvalidTime: Boolean
        get() {
            // An end of 0 means midnight at the end of the day, so it is valid after any start.
            // For example, 17:00 to 08:00 is invalid, 17:00 to 00:00 is valid, and equal nonzero
            // times are invalid.
            return _startTime.value >= _endTime.value && _endTime.value != 0L
        }

    val isInvalidDays: Boolean
        get() {
            // A period with no days would never match in TimePeriod.contains.
            return _days.value.isEmpty()
        }

    val isInvalid: Boolean
        get() {
            return isInvalidDays || isInvalidTime
        }

    fun setStartTime(time: Long) {
        _startTime.value = time
    }

    fun setEndTime(time: Long) {
        _endTime.value = time
    }

    fun toggleDay(day: DayOfWeek) {
        _days.value =
            if (_days.value.contains(day)) {
                _days.value - day
            } else {
                _days.value + day
            }
    }

    companion object {
        private const val TIMEOUT_MILLIS = 5_000L
    }
}
