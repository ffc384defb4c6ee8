/*
 * Routes multiview stream reports through one shared MultiviewAnalytics: callers fetch it with
 * getMultiviewAnalytics and call logVideoInfo, while setMultiviewAnalytics swaps the
 * implementation. A no-op instance is held until an implementation is set, so
 * getMultiviewAnalytics never returns null.
 */
package com.dortedex.lib.multiview.analytics

import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.stream.ConnectionInfo
import com.dortedex.lib.multiview.stream.measurement.MeasurementInfo
import com.dortedex.lib.streaming.player.VideoPlayerError

/** Where the multiview reports how its streams started and played. */
interface MultiviewAnalytics {
    fun logVideoInfo(
        viewItemInfo: ViewItemInfo,
        measurementInfos: List<MeasurementInfo>,
        videoPlayerError: VideoPlayerError?,
        streamType: ConnectionInfo.StreamType,
        retryCounter: Int,
    )
}

/** Holds the app's MultiviewAnalytics; until one is set, reports are dropped. */
object MultiviewAnalyticsManager {
    private val none = object : MultiviewAnalytics {
        override fun logVideoInfo(
            viewItemInfo: ViewItemInfo,
            measurementInfos: List<MeasurementInfo>,
            videoPlayerError: VideoPlayerError?,
            streamType: ConnectionInfo.StreamType,
            retryCounter: Int,
        ) {
        }
    }
    private var multiviewAnalytics: MultiviewAnalytics = none

    @JvmStatic
    fun getMultiviewAnalytics(): MultiviewAnalytics = multiviewAnalytics

    @JvmStatic
    fun setMultiviewAnalytics(multiviewAnalytics: MultiviewAnalytics?) {
        // Passing null goes back to the no-op instance instead of storing null, so callers need no
        // null check.
        this.multiviewAnalytics = multiviewAnalytics ?: none
    }
}
