/*
 * Holds an editable schedule: a name, one view model per time period, and the set of periods last
 * loaded from or written to storage. On creation it loads the stored schedule in a coroutine and
 * appends a view model for each stored period after those built from initialSchedule.
 * hasEditedTimePeriods compares the periods now shown with that saved set. saveTimePeriods writes
 * the schedule, makes the shown periods the new saved set, and then turns the schedule on or off
 * through the supplied callbacks, depending on whether any periods remain.
 */
package com.dortedex.schedule

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ScheduleViewModel(
    val isScheduleEnabled: () -> Boolean,
    val setScheduleEnabled: (Boolean) -> Unit,
    initialSchedule: Schedule = Schedule.DEFAULT_SCHEDULE,
    private val scheduleStorage: ScheduleStorage = DataStoreScheduleStorage(),
) : ViewModel() {

    private val _name = MutableStateFlow<String>(initialSchedule.name)

    /**
     * Each public flow is a stateIn copy of its private flow, seeded with the current value.
     * Upstream collection stops 5 seconds after the last subscriber leaves.
     */
    val name =
        _name.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(TIMEOUT_MILLIS),
            initialValue = _name.value,
        )

    private val _timePeriodViewModels =
        MutableStateFlow<List<TimePeriodViewModel>>(
            initialSchedule.timePeriods.map { TimePeriodViewModel(it) }
        )
    /**
     * Stays empty until the load in init finishes. Until then, hasEditedTimePeriods is true
     * whenever any period is shown.
     */
    private val _savedTimePeriods = MutableStateFlow<Set<TimePeriod>>(emptySet())

    val timePeriodViewModels =
        _timePeriodViewModels.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(TIMEOUT_MILLIS),
            initialValue = _timePeriodViewModels.value,
        )

    val savedTimePeriods =
        _savedTimePeriods.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(TIMEOUT_MILLIS),
            initialValue = _savedTimePeriods.value,
        )

    init {
        viewModelScope.launch {
            // The stored periods become the saved baseline before they are appended. So the shown
            // list holds both the initial schedule's periods and the stored ones.
            _savedTimePeriods.value = scheduleStorage.getSchedule().timePeriods
            // Add the saved time periods to previously shown time periods.
            _savedTimePeriods.value.forEach { addTimePeriodViewModel(TimePeriodViewModel(it)) }
        }
    }

    /**
     * Converting to a set means order and repeated periods do not affect the comparison with the
     * saved set.
     */
    private val shownTimePeriods: Set<TimePeriod>
        get() = timePeriodViewModels.value.map { it.timePeriod.value }.toSet()

    val hasInvalidTimePeriod: Boolean
        get() {
            return timePeriodViewModels.value.any { it.isInvalid }
        }

    val hasEditedTimePeriods: Boolean
        get() {
            // For example, shown {A, B} against saved {A} gives true, while shown {A, A} against
            // saved {A} gives false.
            return shownTimePeriods != savedTimePeriods.value
        }

    fun setName(name: String) {
        this._name.value = name
    }

    fun addTimePeriodViewModel(timePeriodViewModel: TimePeriodViewModel) {
        this._timePeriodViewModels.value = _timePeriodViewModels.value + timePeriodViewModel
    }

    fun removeTimePeriodViewModel(index: Int) {
        // An out-of-range index gives null, and the elvis return then leaves the list untouched.
        // Otherwise minus drops the first element equal to that view model.
        val timePeriodViewModel = _timePeriodViewModels.value.getOrNull(index)
        _timePeriodViewModels.value =
            _timePeriodViewModels.value.minus(timePeriodViewModel ?: return)
    }

    /** Save any edits to time periods, and update [isScheduleEnabled] based on if any are present. */
    fun saveTimePeriods() {
        viewModelScope.launch {
            // Collecting into a set drops duplicate periods, so the logged count can be smaller
            // than the number of view models.
            val periods = timePeriodViewModels.value.map { it.timePeriod.value }.toSet()
            AxisLog.i(
                "Saving schedule with ${periods.size} time periods:\n${periods.toHumanFriendlyString()}"
            )
            val schedule =
                Schedule(
                    name = _name.value,
                    periods,
                )
            scheduleStorage.setSchedule(schedule)
            // The saved baseline is updated only after the storage call returns, so
            // hasEditedTimePeriods turns false once the write is done.
            _savedTimePeriods.value = periods
            // The callback is invoked only when the enabled state actually needs to change.
            val scheduleIsEnabled = isScheduleEnabled()
            if (periods.isEmpty()) {
                // All schedules deleted, so disable schedule.
                if (scheduleIsEnabled) {
                    setScheduleEnabled(false)
                }
            } else if (!scheduleIsEnabled) {
                // Otherwise, enable schedule since there are now time periods.
                setScheduleEnabled(true)
            }
        }
    }

    companion object {
        private const val TIMEOUT_MILLIS = 5_000L
    }
}
