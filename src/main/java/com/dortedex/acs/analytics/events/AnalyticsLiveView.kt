/*
 * Turns live-view, PTZ, audio, digital-zoom and custom-certificate actions into analytics events.
 * Most methods build a Bundle of parameters and pass it with a category, event and EventType to
 * DataAnalyticsManager, while failures go through DataAnalyticsErrorManager with the error or
 * exception attached. The private enums supply ids for parameters and events the Core constants
 * lack, and ParamValue holds the strings written under them. Two counters live on this singleton:
 * a snapshot count that only grows, and a preset-use count that logPtzGoToPreset raises and
 * logHidePtzPresetsList reports and then resets.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import com.dortedex.acs.analytics.DataAnalyticsErrorManager
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.QualityLevel
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreEvent
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putLong
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.micaudio.exception.AudioException
import com.dortedex.lib.streaming.ui.ZoomDetectionListener
import kotlin.math.roundToInt

object AnalyticsLiveView {
    /**
     * Parameter keys specific to this app; each constant gets its analyticsId from validParamId()
     * when the enum is initialised.
     */
    private enum class ACSParam : Param {
        STREAM_QUALITY, ZOOM_STEPS, PRESETS_USED_COUNT, NBR_OF_PRESETS,
        DURATION, GESTURE, TYPE;

        override val analyticsId = validParamId()
    }

    /**
     * Event names not covered by CoreEvent; ids come from validEventId() in the same way as
     * ACSParam.
     */
    private enum class ACSEvent : Event {
        FULLSCREEN, PLAYBACK, SWIPE, ENTER, EXIT, TRANSMISSION,
        DIGITAL_ZOOM, CUSTOM_CERTIFICATE_VALIDATION;

        override val analyticsId = validEventId()
    }

    /**
     * String values stored under STATUS, STREAM_QUALITY and TYPE by the methods below.
     */
    object ParamValue
    {
        const val ENTER = "enter"
        const val EXIT = "exit"

        const val QUALITY_CHANGE = "quality_change"
        const val QUALITY_HIGH = "high"
        const val QUALITY_MEDIUM = "medium"
        const val QUALITY_LOW = "low"
        const val QUALITY_UNKNOWN = "unknown"
        const val PTZ_ZOOM_IN = "zoom_in"
        const val PTZ_ZOOM_OUT = "zoom_out"
        const val PTZ_PRESET_GET = "get"
        const val PTZ_PRESET_HIDE_LIST = "hide_list"

        const val DEFAULT = "default"
        const val DEWARP = "dewarp"
    }

    /**
     * Bucket size used by roundSteps, so zoom step counts are logged as multiples of 200.
     */
    private const val ZOOM_STEPS_INTERVAL = 200

    /**
     * Counts preset jumps since the presets list was last hidden; shared by every caller because
     * it lives on the object.
     */
    private var numberOfPresetsUsed = 0
    fun logStreamStartedSuccess(startupTime: Long) {
        val params = Bundle()
        params.putLong(CoreParam.STARTUP_TIME, startupTime)
        params.putString(CoreParam.STATUS, CoreParamValue.SUCCESS)
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, CoreEvent.STREAM, params, EventType.FEATURE)
    }

    /**
     * The bundle only carries STATUS=error; details of the failure travel separately as errorData
     * to the error manager.
     */
    fun logStreamError(errorData: ErrorData) {
        val params = Bundle()
        params.putString(CoreParam.STATUS, CoreParamValue.ERROR)
        DataAnalyticsErrorManager.logError(
            CoreCategory.LIVE_VIEW,
            CoreEvent.STREAM,
            params,
            errorData
        )
    }

    fun logFullscreenEnter() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, ACSEvent.FULLSCREEN, CoreParam.STATUS, ParamValue.ENTER, EventType.FEATURE)
    }

    fun logFullscreenExit() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, ACSEvent.FULLSCREEN, CoreParam.STATUS, ParamValue.EXIT, EventType.FEATURE)
    }

    fun logDidGoToPlaybackView() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, ACSEvent.PLAYBACK, EventType.FEATURE)
    }

    /**
     * Reuses the STREAM event from logStreamStartedSuccess, told apart by STATUS quality_change
     * plus the quality label.
     */
    fun logDidChangeQuality(newQuality: QualityLevel) {
        val qualityLabel = getQualityName(newQuality)
        val params = Bundle()
        params.putString(CoreParam.STATUS, ParamValue.QUALITY_CHANGE)
        params.putString(ACSParam.STREAM_QUALITY, qualityLabel)
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, CoreEvent.STREAM,params, EventType.FEATURE)
    }

    private var snapshotCount = 0
    fun logSnapshotTaken() {
        // Incremented before logging, so the first snapshot reports 1; nothing here resets it, so
        // it keeps counting for the object's lifetime.
        ++snapshotCount
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, CoreEvent.SNAPSHOT, snapshotCount, EventType.FEATURE)
    }

    /**
     * PTZ
     */

    fun logEnterPtzMode() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.PTZ, ACSEvent.ENTER, EventType.FEATURE)
    }

    fun logExitPtzMode() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.PTZ, ACSEvent.EXIT, EventType.FEATURE)
    }

    fun logPtzCenter() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.PTZ, CoreEvent.CENTER, EventType.FEATURE)
    }

    fun logPtzCenterError(e: java.lang.Exception) {
        val params = Bundle()
        params.putString(CoreParam.STATUS, CoreParamValue.ERROR)
        DataAnalyticsErrorManager.logException(CoreCategory.PTZ, CoreEvent.CENTER, params, e)
    }

    fun logPtzZoom(steps: Int) {
        val params = Bundle()
        // Only positive steps count as zoom in; zero and negative values are logged as zoom out.
        params.putString(CoreParam.STATUS, if (steps > 0) ParamValue.PTZ_ZOOM_IN else ParamValue.PTZ_ZOOM_OUT)
        // roundSteps keeps the sign, so a zoom out logs a negative or zero step count.
        params.putInt(ACSParam.ZOOM_STEPS, roundSteps(steps))
        DataAnalyticsManager.instance.logEvent(CoreCategory.PTZ, CoreEvent.ZOOM,params,  EventType.FEATURE)
    }

    fun logPtzZoomError(e: Exception) {
        val params = Bundle()
        params.putString(CoreParam.STATUS, CoreParamValue.ERROR)
        DataAnalyticsErrorManager.logException(CoreCategory.PTZ, CoreEvent.ZOOM, params, e)
    }

    fun logPtzGoToPreset() {
        // Only counts the jump here; the total is reported later by logHidePtzPresetsList.
        ++numberOfPresetsUsed
        DataAnalyticsManager.instance.logEvent(CoreCategory.PTZ, CoreEvent.PRESET, CoreParam.STATUS, ParamValue.ENTER, EventType.FEATURE)
    }

    fun logHidePtzPresetsList() {
        val params = Bundle()
        // Reports every preset jump since the last reset, e.g. three logPtzGoToPreset calls give
        // PRESETS_USED_COUNT 3.
        params.putInt(ACSParam.PRESETS_USED_COUNT, numberOfPresetsUsed)
        params.putString(CoreParam.STATUS, ParamValue.PTZ_PRESET_HIDE_LIST)
        DataAnalyticsManager.instance.logEvent(CoreCategory.PTZ, CoreEvent.PRESET,params,  EventType.FEATURE)
        // Reset after logging so the next list session starts counting from zero.
        numberOfPresetsUsed = 0
    }

    /**
     *Navigation
     */

    fun logSwipe() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, ACSEvent.SWIPE, EventType.FEATURE)
    }

    /**
     * PTZ Presets
     */
    fun logPtzGetPresets(presetsCount: Int) {
        // Logged as INFO rather than FEATURE, since it reports how many presets exist, not a user
        // action.
        val params = Bundle()
        params.putString(CoreParam.STATUS, ParamValue.PTZ_PRESET_GET)
        params.putInt(ACSParam.NBR_OF_PRESETS, presetsCount)
        DataAnalyticsManager.instance.logEvent(CoreCategory.PTZ, CoreEvent.PRESET,params,  EventType.INFO)
    }

    /**
     * Audio
     */

    fun logAudioTransmit(duration: Long, audioException: AudioException?) {
        val params = Bundle()
        // A duration of -1 marks an unknown length; the DURATION param is then left out entirely.
        if (duration != -1L)
            params.putLong(ACSParam.DURATION, duration)

        if(audioException == null) params.putString(CoreParam.STATUS, CoreParamValue.SUCCESS)
        else
        {
            params.putString(CoreParam.STATUS, CoreParamValue.ERROR)
            // The reason is the exception's own analyticsIdentifier string.
            params.putString(CoreParam.REASON, audioException.analyticsIdentifier)
        }
        DataAnalyticsManager.instance.logEvent(CoreCategory.AUDIO, ACSEvent.TRANSMISSION,params,  EventType.FEATURE)
    }

	/**
	 * Digital zoom
	 */
    fun logDigitalZoom(gestureType: ZoomDetectionListener.GestureType, isDewarp: Boolean) {
        val params = Bundle()
        // The gesture is stored as whatever toString returns for the enum value, not lowercased
        // like other values.
        params.putString(ACSParam.GESTURE, gestureType.toString())
        params.putString(ACSParam.TYPE, if(isDewarp) ParamValue.DEWARP else ParamValue.DEFAULT)
        DataAnalyticsManager.instance.logEvent(CoreCategory.LIVE_VIEW, ACSEvent.DIGITAL_ZOOM,params,  EventType.FEATURE)
	}

	/**
	 * Certificate
	 */
	fun logCustomCAValidation(success: Boolean) {
		// Logged under the AUTH category as INFO, with only success or error as status.
		val status = if(success) CoreParamValue.SUCCESS else CoreParamValue.ERROR
		val params = Bundle()
		params.putString(CoreParam.STATUS, status)
		DataAnalyticsManager.instance.logEvent(CoreCategory.AUTH, ACSEvent.CUSTOM_CERTIFICATE_VALIDATION,params,  EventType.INFO)
	}


	/**
	 * The when has no else branch, so it compiles only while these four branches cover every
	 * QualityLevel; adding a level requires a new branch.
	 */
	private fun getQualityName(quality: QualityLevel): String = when (quality){
        QualityLevel.HIGH -> ParamValue.QUALITY_HIGH
        QualityLevel.MEDIUM -> ParamValue.QUALITY_MEDIUM
        QualityLevel.LOW -> ParamValue.QUALITY_LOW
        QualityLevel.UNKNOWN -> ParamValue.QUALITY_UNKNOWN
    }

    /**
     * Rounds to the nearest multiple of 200 by scaling, rounding and scaling back: 350 gives 1.75,
     * rounds to 2, logs 400; -90 gives -0.45, rounds to 0, logs 0.
     */
    private fun roundSteps(steps: Int): Int = ZOOM_STEPS_INTERVAL * (steps / ZOOM_STEPS_INTERVAL.toFloat()).roundToInt()
}
