/*
 * Runs export mode for one camera's playback. setActive stores the timeline and event provider,
 * registers this object as a listener on both, finds the five export menu items and queues a
 * visibility update. Setting a punch time, or a timebox that reaches DONE, starts a new
 * export-event search. The search disables the download button until onEventsToExportUpdated
 * enables it again when events were found. saveClipsToFile turns those events into clips posted to
 * exportEvents, and cleanup removes both listener registrations made in setActive.
 */
package com.dortedex.acs.video.playback

import android.view.Menu
import android.view.MenuItem

import androidx.lifecycle.MutableLiveData

import com.dortedex.acs.R
import com.dortedex.acs.acsapi.ExportUrlBuilder
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.Privilege
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.video.playback.export.ExportRecordingEvent
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.EventProvider
import com.dortedex.lib.timeline.TimeboxStatus
import com.dortedex.lib.timeline.TimelineView
import com.dortedex.lib.timeline.content.UiTimebox
import com.dortedex.lib.timeline.listeners.CurrentTimeboxStatusChangedListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ExportViewModel(private val system: SystemInfo, private val camera: Camera) : EventProvider.EventProviderListener,
        CurrentTimeboxStatusChangedListener {
    private var exportDownloadButton: MenuItem? = null
    private var exportStartTimeButton: MenuItem? = null
    private var exportEndTimeButton: MenuItem? = null
    private var exportClipButton: MenuItem? = null
    private var exportCancelButton: MenuItem? = null

    private var timeline: TimelineView? = null
    private var eventProvider: EventProvider? = null
    private var exportMode: Boolean = false

    /**
     * Observers get the list built by saveClipsToFile. It is set through value, which LiveData
     * only accepts on the main thread.
     */
    val exportEvents = MutableLiveData<ArrayList<ExportRecordingEvent>>()

    fun setActive(bottomMenu: Menu, timeline: TimelineView, eventProvider: EventProvider, exportMode: Boolean){
        this.timeline = timeline
        this.eventProvider = eventProvider
        this.exportMode = exportMode

        timeline.addCurrentTimeboxStatusChangedLister(this)
        this.eventProvider?.addEventProviderListener(this)

        this.exportDownloadButton = bottomMenu.findItem(R.id.export_clip_download_image_button)
        this.exportStartTimeButton = bottomMenu.findItem(R.id.export_clip_start_time_image_button)
        this.exportEndTimeButton = bottomMenu.findItem(R.id.export_clip_end_time_image_button)
        this.exportClipButton = bottomMenu.findItem(R.id.video_export_clip_action_button)
        this.exportCancelButton = bottomMenu.findItem(R.id.export_clip_cancel_image_button)

        updateVisibility()
    }

    /**
     * This only stores the flag. The menu and timeline change on the next syncedUpdateVisibility
     * call.
     */
    fun setExportMode(exportMode: Boolean){
        this.exportMode = exportMode
    }

    /**
     * The timeline records the new bound first, so the search that follows uses the updated range.
     */
    fun setPunchInTime(){
        this.timeline?.setPunchInTime()
        findEventsToExportAsync()
    }

    fun setPunchOutTime(){
        this.timeline?.setPunchOutTime()
        findEventsToExportAsync()
    }

    fun cleanup(){
        timeline?.removeCurrentTimeboxStatusChangedLister(this)
        eventProvider?.removeEventProviderListener(this)
        eventProvider?.cleanup()
        exportMode = false
    }

    override fun onEventsToExportUpdated() {
        exportDownloadButton?.let {
            val events = eventProvider?.exportEvents
            // A null list counts as empty, so the button is enabled only when the provider holds
            // at least one event.
            it.isEnabled = !(events == null || events.isEmpty())
        }
    }

    override fun onCurrentTimeboxStatusChanged(uiTimebox: UiTimebox) {
        // Other timebox status changes are ignored. Only a finished timebox can change which
        // events fall in range.
        if (uiTimebox.status === TimeboxStatus.DONE) {
            findEventsToExportAsync()
        }
    }

    fun saveClipsToFile(){
        val events = generateExportRecordingEvents()
        exportEvents.value = events
    }

    // leave empty
    override fun onScrubEventChanged(currentScrubEvent: EventDb?) {}
    override fun onCurrentEventChanged(currentEvent: EventDb?) {}
    override fun onJumpPlaylistLoadingChanged() {}
    override fun onJumpPlaylistUpdated() {}

    /**
     * Same steps as updateVisibility, but these run at once on the calling thread.
     */
    fun syncedUpdateVisibility(){
        if(exportMode){
            exportStartTimeButton?.isVisible = true
            exportEndTimeButton?.isVisible = true
            exportDownloadButton?.isVisible = true
            exportCancelButton?.isVisible = true
            exportClipButton?.isVisible = false
            // In export mode the clip button is swapped for the start, end, download and cancel
            // items, and the timeline takes punch-in/out input.
            timeline?.enablePunchInOutMode()
            exportDownloadButton?.let {
                val events = eventProvider?.exportEvents
                it.isEnabled = !(events == null || events.isEmpty())
            }
            // This new search disables the download button right after it was set from the current
            // list. The button stays disabled until the provider reports back.
            findEventsToExportAsync()
        } else {
            exportStartTimeButton?.isVisible = false
            exportEndTimeButton?.isVisible = false
            exportDownloadButton?.isVisible = false
            exportCancelButton?.isVisible = false
            // Outside export mode the clip button appears only if export is possible for this
            // system and camera.
            exportClipButton?.isVisible = hasExportAccess()
            timeline?.disablePunchInOutMode()
        }
    }

    private fun hasExportAccess(): Boolean {
        // All three must hold: a recent enough API, playback view access, and the export privilege
        // check.
        return system.apiVersion >= ExportUrlBuilder.REQUIRED_API_VERSION
                && camera.hasPlaybackViewAccess
                && hasExportPrivilege()
    }

    private fun hasExportPrivilege(): Boolean {
        // On API versions below EXPORT_ACCESS_REQUIRED_API_VERSION the privilege is not checked
        // and this returns true. From that version on, the camera's flag decides.
        return !system.apiVersion.isGreaterThanOrEqual(Privilege.EXPORT_ACCESS_REQUIRED_API_VERSION)
                || camera.hasExportPrivilege
    }

    private fun findEventsToExportAsync(){
        // Disabling first keeps the user from downloading a stale list while the provider
        // searches.
        exportDownloadButton?.isEnabled = false
        eventProvider?.findEventsToExportAsync()
    }

    private fun updateVisibility(){
        // The work is posted to the main dispatcher, so the menu changes after the current
        // main-thread task, even when setActive already runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            if(exportMode){
                exportStartTimeButton?.isVisible = true
                exportEndTimeButton?.isVisible = true
                exportDownloadButton?.isVisible = true
                exportCancelButton?.isVisible = true
                exportClipButton?.isVisible = false
                timeline?.enablePunchInOutMode()
                exportDownloadButton?.let {
                    val events = eventProvider?.exportEvents
                    it.isEnabled = !(events == null || events.isEmpty())
                }
                findEventsToExportAsync()
            } else {
                exportStartTimeButton?.isVisible = false
                exportEndTimeButton?.isVisible = false
                exportDownloadButton?.isVisible = false
                exportCancelButton?.isVisible = false
                exportClipButton?.isVisible = hasExportAccess()
                timeline?.disablePunchInOutMode()
            }
        }
    }

    /**
     * Returns an empty list when the provider has no export events or no timeline is set.
     */
    private fun generateExportRecordingEvents(): ArrayList<ExportRecordingEvent> {
        val result = ArrayList<ExportRecordingEvent>()

        val events = eventProvider?.exportEvents
        if(events == null)
            return result

        val timeline = this.timeline
        if (timeline == null)
            return result

        for (event in events){
            // Start one second after the event start, clamped to the punch-in/punch-out range.
            val startTime = maxOf(event.startTimeMillis + 1000, timeline.punchInTimeInMillis)
            val endTime = minOf(event.endTimeMillis, timeline.punchOutTimeInMillis)

            // Example: an event from 10,000 to 20,000 ms, with punch-in 5,000 and punch-out
            // 18,000, gives a clip from 11,000 to 18,000 ms.
            val item = ExportRecordingEvent(camera.shortCameraId, startTime, endTime)
            result.add(item)
        }

        return result
    }
}
