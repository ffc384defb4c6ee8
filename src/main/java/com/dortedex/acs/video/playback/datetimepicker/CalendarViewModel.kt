/*
 * Keeps a playback calendar menu button and the timeline it moves. setActive must run first: until
 * then showCalendar returns without doing anything, because no timeline is stored. setExportMode
 * only records the flag, and the button changes only when syncedUpdateVisibility runs.
 * showCalendar opens a date picker set to the timeline's current day, and the picked day goes
 * through moveToDay, which logs the new center time.
 */
package com.dortedex.acs.video.playback.datetimepicker

import android.content.res.Resources
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentManager
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.timeline.EventProvider
import com.dortedex.lib.timeline.TimelineView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import java.util.TimeZone

/**
 * The calendar button of playback: picks a day and moves the timeline to the same time of day on
 * it (never past now). Hidden in export mode.
 */
class CalendarViewModel {

    private var calendarButton: MenuItem? = null
    private var timeline: TimelineView? = null
    private var exportMode = false

    /**
     * Stores the timeline and the flag, then looks up the calendar item in the given menu. If the
     * menu has no item with that id, calendarButton stays null and visibility updates do nothing.
     */
    fun setActive(bottomMenu: Menu, timeline: TimelineView, eventProvider: EventProvider, exportMode: Boolean, system: SystemInfo) {
        this.timeline = timeline
        this.exportMode = exportMode
        calendarButton = bottomMenu.findItem(R.id.video_calendar_action_button)
        syncedUpdateVisibility()
    }

    /** Only stores the flag; syncedUpdateVisibility applies it. */
    fun setExportMode(exportMode: Boolean) {
        this.exportMode = exportMode
    }

    fun syncedUpdateVisibility() {
        calendarButton?.isVisible = !exportMode
    }

    fun showCalendar(fragmentManager: FragmentManager, resources: Resources) {
        val timeline = timeline ?: return
        // Falls back to the device zone when the timeline has none, so the preselected day is the
        // day the center time falls on in that zone.
        val zone = timeline.timeZone ?: TimeZone.getDefault()
        val center = Calendar.getInstance(zone).apply { timeInMillis = timeline.centerTime }
        // The picker works on UTC midnights of the chosen day.
        val selection = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // clear() zeroes the time fields, and the day is taken from local fields rather than
            // UTC ones. For example, 22:00 on 5 March in UTC-5 is already 6 March in UTC, yet this
            // still selects 5 March 00:00 UTC.
            clear()
            set(center.get(Calendar.YEAR), center.get(Calendar.MONTH), center.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis
        // DateValidatorPointBackward.now() disables every day after today in the picker.
        val picker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(resources.getString(R.string.playback_action_calendar))
            .setSelection(selection)
            .setCalendarConstraints(CalendarConstraints.Builder().setValidator(DateValidatorPointBackward.now()).build())
            .build()
        // The listener gets the chosen day as UTC-midnight millis, and center is captured so the
        // old time of day can be reused.
        picker.addOnPositiveButtonClickListener { day ->
            AnalyticsPlayback.logCalendarTimePicked(moveToDay(timeline, zone, day, center))
        }
        picker.show(fragmentManager, CALENDAR_TAG)
    }

    private fun moveToDay(timeline: TimelineView, zone: TimeZone, utcDay: Long, center: Calendar): Long {
        // Reads the day in UTC, which is how the picker encoded it.
        val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcDay }
        // Copies the old center in the timeline's zone and replaces only year, month and day. A
        // center of 14:20 on 5 March with 2 March picked gives 14:20 on 2 March.
        val target = Calendar.getInstance(zone).apply {
            timeInMillis = center.timeInMillis
            set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        }
        // Picking today with a time of day still ahead would land in the future, so the result is
        // capped at now.
        timeline.centerTime = minOf(target.timeInMillis, System.currentTimeMillis())
        // Returns the value read back from the timeline, and that value is what gets logged.
        return timeline.centerTime
    }

    private companion object {
        const val CALENDAR_TAG = "playback_calendar"
    }
}
