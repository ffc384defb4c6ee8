/*
 * Reports playback, export and timeline user actions to the shared analytics manager as category
 * and event pairs, each tagged FEATURE or INFO. Most methods build a Bundle of typed parameters
 * and send one event at once, while stream errors go through the error manager with the error data
 * attached. Three counters live in this singleton and persist across calls. The snapshot count
 * grows with each logged snapshot. The frame-step counts build up through the increment methods
 * and are sent and cleared only by logFrameSteps, so callers must invoke it to flush them.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle

import com.dortedex.acs.acsapi.PlaybackQuality
import com.dortedex.acs.analytics.DataAnalyticsErrorManager
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.video.playback.export.ExportRecordingEvent
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.ParamValue
import com.dortedex.lib.analytics.events.putDouble
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putLong
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.analytics.events.validParamValueId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreEvent
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.ui.ZoomDetectionListener

object AnalyticsPlayback {

    /**
     * Events specific to this app; each constant supplies its id through validEventId().
     */
    private enum class ACSEvent : Event {
        LIVE_VIEW,
        FULLSCREEN,
        SWIPE,
        DIGITAL_ZOOM,
        TOGGLE_LIVE_PIP,
        TIMELINE_ZOOM,
        TIMELINE_SCROLL,
        TIMEBOX_VALID_RECORDINGS,
        TIMEBOX_INVALID_RECORDINGS,
        SPEED_CHANGE,
        FRAME_STEP;

        override val analyticsId = validEventId()
    }

    private enum class ACSParam : Param {
        STREAM_QUALITY,
        ACTION,
        SUCCESS_RATE,
        GESTURE,
        PLAYBACK_SPEED,
        FORWARD_COUNT,
        BACKWARD_COUNT;

        override val analyticsId = validParamId()
    }

    private enum class ACSParamValue : ParamValue {
        ENTER,
        EXIT,
        DEFAULT,
        DEWARP,
        CANCELLED;

        override val analyticsId = validParamValueId()
    }

    /**
     * Equals 86,400,000 ms; it converts a millisecond gap into fractional days.
     */
    private const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L
    /**
     * Never reset, so each snapshot event reports the running total for the life of this object.
     */
    private var snapshotCount = 0
    /**
     * These two counters build up through the increment methods and are zeroed right after
     * logFrameSteps sends them.
     */
    private var frameStepForwardCount = 0
    private var frameStepBackwardCount = 0

    fun logStreamStartedSuccess(startupTime: Long) {
        val eventParameters = Bundle()
        eventParameters.putLong(CoreParam.STARTUP_TIME, startupTime)
        eventParameters.putString(CoreParam.STATUS, CoreParamValue.SUCCESS)
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, CoreEvent.STREAM, eventParameters, EventType.FEATURE)
    }

    /**
     * Only the ERROR status is set here; the error details travel separately as errorData.
     */
    fun logStreamError(errorData: ErrorData) {
        val eventParameters = Bundle()
        eventParameters.putString(CoreParam.STATUS, CoreParamValue.ERROR)
        DataAnalyticsErrorManager.logError(CoreCategory.PLAYBACK, CoreEvent.STREAM, eventParameters, errorData)
    }

    fun logExportRecordings(
        numberOfSuccess: Int,
        totalNumber: Int,
        exportInterval: Long,
        exportRecordingEvents: List<ExportRecordingEvent?>,
        activeTime: Long,
        isCancelled: Boolean
    ) {
        // Avoids dividing by zero; with no items, nothing is logged at all. Example: 3 of 4
        // succeeded gives 75, and 2 of 3 gives 66.67, which toInt() truncates to 66.
        if (totalNumber >= 1) {
            val successRatePercentage =
                (numberOfSuccess.toFloat() / totalNumber.toFloat() * 100F).toInt()
            val eventParameters = Bundle()
            eventParameters.putInt(ACSParam.SUCCESS_RATE, successRatePercentage)
            // A cancelled export still reports its success rate, but with status CANCELLED instead
            // of SUCCESS.
            eventParameters.putString(CoreParam.STATUS, if (isCancelled) ACSParamValue.CANCELLED else CoreParamValue.SUCCESS)
            eventParameters.putLong(CoreParam.LENGTH, exportInterval)
            var playTimeMillis = 0L
            // Sums the span of each recording, skipping null entries and entries with no end time.
            // Example: spans 1000 to 4000 and 5000 to 6000 add up to 4000 ms.
            for (exportEvent in exportRecordingEvents) {
                if (exportEvent?.endMillis != null) {
                    playTimeMillis += exportEvent.endMillis - exportEvent.startMillis
                }
            }
            eventParameters.putLong(CoreParam.PLAY_TIME, playTimeMillis)
            eventParameters.putLong(CoreParam.ACTIVE_TIME, activeTime)
            DataAnalyticsManager.getInstance().logEvent(CoreCategory.EXPORT, CoreEvent.SAVE_CLIPS, eventParameters, EventType.FEATURE)
        }
    }

    fun logFullscreenEnter() {
        val category = CoreCategory.PLAYBACK
        val event = ACSEvent.FULLSCREEN
        DataAnalyticsManager.getInstance().logEvent(category, event, CoreParam.STATUS, ACSParamValue.ENTER.analyticsId, EventType.FEATURE)
    }

    fun logFullscreenExit() {
        val category = CoreCategory.PLAYBACK
        val event = ACSEvent.FULLSCREEN
        DataAnalyticsManager.getInstance().logEvent(category, event, CoreParam.STATUS, ACSParamValue.EXIT.analyticsId, EventType.FEATURE)
    }

    fun logDidGoToLiveView() {
        val category = CoreCategory.PLAYBACK
        val event = ACSEvent.LIVE_VIEW
        DataAnalyticsManager.getInstance().logEvent(category, event, EventType.FEATURE)
    }

    fun logSnapshotTaken() {
        val category = CoreCategory.PLAYBACK
        val event = CoreEvent.SNAPSHOT
        // The prefix increment means the first snapshot reports 1, not 0.
        DataAnalyticsManager.getInstance().logEvent(category, event, ++snapshotCount, EventType.FEATURE)
    }

    fun logSwipe() {
        val category = CoreCategory.PLAYBACK
        val event = ACSEvent.SWIPE
        DataAnalyticsManager.getInstance().logEvent(category, event, EventType.FEATURE)
    }

    fun logJumpToNextEvent() {
        val category = CoreCategory.PLAYBACK
        val event = CoreEvent.JUMP_TO_NEXT
        DataAnalyticsManager.getInstance().logEvent(category, event, EventType.FEATURE)
    }

    fun logJumpToPreviousEvent() {
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, CoreEvent.JUMP_TO_PREVIOUS, EventType.FEATURE)
    }

    fun logCalendarTimePicked(selectedTime: Long) {
        val nowMillis = System.currentTimeMillis()
        val timeDifference = nowMillis - selectedTime
        // A selection later than now is logged as an error and not reported.
        if (timeDifference < 0) {
            AxisLog.e("Calendar picker selection is in the future!")
            return
        }
        val bundle = Bundle()
        // Example: a time picked 36 hours ago gives 129,600,000 / 86,400,000 = 1.5 days.
        val numberOfDays = timeDifference.toDouble() / MILLIS_PER_DAY.toDouble()
        bundle.putDouble(CoreParam.NBR_DAYS, numberOfDays)
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, CoreEvent.CALENDAR, bundle, EventType.FEATURE)
    }

    fun logDigitalZoom(gestureType: ZoomDetectionListener.GestureType, isDewarp: Boolean) {
        val eventParameters = Bundle()
        // The gesture is sent as its toString() text.
        eventParameters.putString(ACSParam.GESTURE, gestureType.toString())
        eventParameters.putString(CoreParam.TYPE, if (isDewarp) ACSParamValue.DEWARP else ACSParamValue.DEFAULT)
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, ACSEvent.DIGITAL_ZOOM, eventParameters, EventType.FEATURE)
    }

    fun logTimelineZoom() {
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, ACSEvent.TIMELINE_ZOOM, EventType.FEATURE)
    }

    fun logTimelineScroll(timelineScrollDistance: Int) {
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, ACSEvent.TIMELINE_SCROLL, timelineScrollDistance, EventType.FEATURE)
    }

    fun logTimeboxFetchedValidRecordings(eventCount: Int) {
        val category = CoreCategory.PLAYBACK
        val event = ACSEvent.TIMEBOX_VALID_RECORDINGS
        val param = CoreParam.NBR_CLIPS
        DataAnalyticsManager.getInstance().logEvent(category, event, param, eventCount, EventType.INFO)
    }

    fun logTimeboxFetchedInvalidRecordings(
        message: String,
        totalCount: Int,
        invalidCount: Int
    ) {
        // Reports only when at least one recording was invalid, and totalCount >= 1 also keeps the
        // division safe. Example: 10 total with 2 invalid gives 80.0. Unlike the export rate, this
        // one stays a double.
        if (totalCount >= 1 && invalidCount >= 1) {
            val successRatePercentage = (totalCount - invalidCount).toDouble() / totalCount.toDouble() * 100.0
            val eventParameters = Bundle()
            eventParameters.putDouble(ACSParam.SUCCESS_RATE, successRatePercentage)
            eventParameters.putString(CoreParam.REASON, message)
            DataAnalyticsManager.getInstance().logEvent(
                CoreCategory.PLAYBACK,
                ACSEvent.TIMEBOX_INVALID_RECORDINGS,
                eventParameters,
                EventType.INFO
            )
        }
    }

    fun logPlaybackSpeedChanged(playbackSpeed: String) {
        val eventParameters = Bundle()
        eventParameters.putString(ACSParam.PLAYBACK_SPEED, playbackSpeed)
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, ACSEvent.SPEED_CHANGE, eventParameters, EventType.FEATURE)
    }

    /**
     * These only count; nothing is sent until logFrameSteps runs.
     */
    fun incrementFrameStepForwardCount() {
        frameStepForwardCount++
    }

    fun incrementFrameStepBackwardCount() {
        frameStepBackwardCount++
    }

    fun logFrameSteps() {
        // A session with no frame steps in either direction sends no event.
        if (frameStepForwardCount == 0 && frameStepBackwardCount == 0) {
            return
        }
        val eventParameters = Bundle()
        eventParameters.putInt(ACSParam.FORWARD_COUNT, frameStepForwardCount)
        eventParameters.putInt(ACSParam.BACKWARD_COUNT, frameStepBackwardCount)
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, ACSEvent.FRAME_STEP, eventParameters, EventType.FEATURE)
        // Cleared after sending so the next call reports only the steps taken since.
        frameStepForwardCount = 0
        frameStepBackwardCount = 0
    }

    fun logToggleLivePip(enabled: Boolean) {
        val eventParameters = Bundle()
        val actionParamValue = if (enabled) CoreParamValue.ENABLE else CoreParamValue.DISABLE
        // Passes the analyticsId string instead of the enum value.
        eventParameters.putString(ACSParam.ACTION, actionParamValue.analyticsId)
        DataAnalyticsManager.getInstance().logEvent(
            CoreCategory.PLAYBACK,
            ACSEvent.TOGGLE_LIVE_PIP,
            eventParameters,
            EventType.FEATURE
        )
    }

    fun logPlaybackQualityChanged(quality: PlaybackQuality) {
        // Reuses the core STREAM event and tells it apart from stream start through the
        // STREAM_QUALITY parameter.
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.PLAYBACK, CoreEvent.STREAM, ACSParam.STREAM_QUALITY,
            quality.toString(), EventType.FEATURE)
    }
}
