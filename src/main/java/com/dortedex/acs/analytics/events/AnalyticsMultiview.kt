/*
 * Reports multiview stream outcomes to analytics, both for the multiview library through the
 * MultiviewAnalytics interface and through companion helpers callable without an instance.
 * logVideoInfo folds the playback result, camera model and manufacturer, retry count and timing
 * measurements into one STREAM event. The companion functions log stream request status, refresh
 * and search events, and hold no state.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.VideoEncoding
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
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.analytics.MultiviewAnalytics
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo
import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement
import com.dortedex.lib.streaming.player.VideoPlayerError

class AnalyticsMultiview: MultiviewAnalytics {

    private enum class ACSParam : Param {
        VIDEO_ENCODER, MANUFACTURER;

        override val analyticsId = validParamId()
    }

    private enum class ACSEvent : Event {
        STREAM_REQUEST, SEARCH;

        override val analyticsId = validEventId()
    }

    /**
     * Builds and sends one STREAM event per call; streamType is accepted but not written into the
     * event.
     */
    override fun logVideoInfo( viewItemInfo : ViewItemInfo, measurementInfos: List<MeasurementInfo>, videoPlayerError: VideoPlayerError?,
                               streamType: ConnectionInfo.StreamType, retryCounter: Int) {
        val params = Bundle()
        if (videoPlayerError == null)
            params.putString(CoreParam.STATUS, CoreParamValue.SUCCESS)
        else {
            params.putString(CoreParam.STATUS, CoreParamValue.ERROR)
            // The reason is the error's toString in lowercase.
            params.putString(CoreParam.REASON, videoPlayerError.toString().lowercase())
        }
        // Requires every ViewItemInfo passed here to be a Camera; any other type throws
        // ClassCastException before anything is logged.
        val camera = viewItemInfo as Camera
        // Null or empty model and manufacturer strings are skipped rather than logged as blank
        // params.
        camera.model?.let { if (it.isNotEmpty()) params.putString(CoreParam.MODEL, it) }
        camera.manufacturer?.let { if (!it.isNullOrEmpty()) params.putString(ACSParam.MANUFACTURER, it) }

        params.putInt(CoreParam.RETRY_COUNT, retryCounter)
        // Each measurement type maps to one key, so if the list holds two of the same type the
        // later one overwrites the earlier in the Bundle.
        measurementInfos.forEach { measurement ->
            when (measurement.measureType) {
                StreamMeasurement.MeasureType.STREAM_LOADING_TIME -> params.putLong(CoreParam.STARTUP_TIME, measurement.durationMillis)
                StreamMeasurement.MeasureType.STREAM_PLAY_TIME -> params.putLong(CoreParam.PLAY_TIME, measurement.durationMillis)
                else -> AxisLog.v("Unknown measureType, did not log it to analytics")
            }
        }
        DataAnalyticsManager.instance.logEvent(CoreCategory.MULTI_VIEW, CoreEvent.STREAM, params, EventType.FEATURE)
    }

    companion object{
        /**
         * Status-only form; the enum status is sent as its lowercased toString.
         */
        fun logStreamRequestStatus(status: StreamRequestStatus) {
            DataAnalyticsManager.instance.logEvent(
                CoreCategory.MULTI_VIEW,
                ACSEvent.STREAM_REQUEST,
                CoreParam.STATUS, status.toString().lowercase(),
                EventType.INFO
            )
        }

        /**
         * Same event as the overload above, but adds the encoder in lowercase when one is known.
         */
        fun logStreamRequestStatus(status: StreamRequestStatus, videoEncoder: VideoEncoding?) {
            val params = Bundle()
            params.putString(CoreParam.STATUS, status.toString().lowercase())

            if(videoEncoder != null)
                params.putString(ACSParam.VIDEO_ENCODER, videoEncoder.toString().lowercase())

            DataAnalyticsManager.instance.logEvent(
                CoreCategory.MULTI_VIEW,
                ACSEvent.STREAM_REQUEST,
                params,
                EventType.INFO
            )
        }

        fun logRefreshStarted() {
            DataAnalyticsManager.instance.logEvent(CoreCategory.MULTI_VIEW, CoreEvent.REFRESH, EventType.INFO)
        }

        /**
         * Also writes a local info log line before sending the analytics event.
         */
        fun logSearchButtonClicked() {
            AxisLog.i("Search button tapped")
            DataAnalyticsManager.instance.logEvent(CoreCategory.MULTI_VIEW, ACSEvent.SEARCH,EventType.FEATURE)
        }
    }

}
