package com.dortedex.acs.analytics.events

import android.os.Bundle
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putInt
import com.dortedex.lib.analytics.events.putLong
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.ViewItemType

object AnalyticsViews {

    /**
     * Zero means no measurement is running. Only logSplitViewPlaybackStartUpTime logs, and only
     * while this is positive.
     */
    private var playbackStartTimestamp: Long = 0

    // Events
    private enum class ACSEvent : Event {
        OPENED_WEB_PAGE_VIEW,
        SPLIT_VIEW_INFO,
        SPLIT_VIEW_PLAYBACK,
        VIEWS_LIST_INFO;
        override val analyticsId: String = validEventId()
    }

    // Parameters
    private enum class ACSParam : Param {
        NBR_OF_VIEWS,
        NBR_OF_WEB_VIEWS,
        OPENED_FROM,
        VIEW_TYPE;
        override val analyticsId: String = validParamId()
    }

    /**
     * Possible parameter values.
     */
    object ParamValue {
        const val FOLDER = "folder"
        const val ROOT = "root"
        const val SPLIT_VIEW = "split_view"
        const val VIEWS_LIST = "views_list"
    }

    /**
     * Log the number of cameras and web views in the split view.
     */
    fun logSplitViewInfo(views: List<ViewItemInfo>) {
        // viewItemType holds an Int compared to the enum ordinal, so reordering ViewItemType
        // changes what is counted. Items of any other type are counted in neither total.
        val nbrOfCameras = views.count { it.viewItemType == ViewItemType.STREAM.ordinal }
        val nbrOfWebViews = views.count { it.viewItemType == ViewItemType.WEB_PAGE.ordinal }

        val data = Bundle().apply {
            putInt(CoreParam.NBR_OF_CAMERAS, nbrOfCameras)
            putInt(ACSParam.NBR_OF_WEB_VIEWS, nbrOfWebViews)
        }

        DataAnalyticsManager.getInstance().logEvent(
            category = CoreCategory.VIEWS,
            event = ACSEvent.SPLIT_VIEW_INFO,
            data = data,
            eventType = EventType.INFO
        )
    }

    /**
     * Log the playback start up time for a split view, and potentially the amount of cameras used.
     */
    fun logSplitViewPlaybackStartUpTime(nbrOfCameras: Int?) {
        // A call without an earlier startMeasuringPlaybackStartUpTime, or a second call after one
        // has logged, logs nothing.
        if (playbackStartTimestamp > 0) {
            val data = Bundle()
            // Wall-clock difference, e.g. start at 1000 ms and call at 3500 ms gives 2500 ms.
            val startUpTime = System.currentTimeMillis() - playbackStartTimestamp

            // Reset timestamp so next start up time won't be skewed
            playbackStartTimestamp = 0

            data.putLong(CoreParam.STARTUP_TIME, startUpTime)
            // A null camera count is left out of the bundle rather than logged as zero.
            nbrOfCameras?.let {
                data.putInt(CoreParam.NBR_OF_CAMERAS, it)
            }

            DataAnalyticsManager.getInstance().logEvent(
                category = CoreCategory.VIEWS,
                event = ACSEvent.SPLIT_VIEW_PLAYBACK,
                data = data,
                eventType = EventType.FEATURE
            )
        }
    }

    /**
     * Log that a web page from a view was opened.
     *
     * @param isOpenedFromSplitView True if web page is opened from split view.
     */
    fun logOpenedWebPage(isOpenedFromSplitView: Boolean) {
        val data = Bundle().apply {
            putString(ACSParam.OPENED_FROM, if (isOpenedFromSplitView) {
                ParamValue.SPLIT_VIEW
            } else {
                ParamValue.VIEWS_LIST
            })
        }

        DataAnalyticsManager.getInstance().logEvent(
            category = CoreCategory.VIEWS,
            event = ACSEvent.OPENED_WEB_PAGE_VIEW,
            data = data,
            eventType = EventType.FEATURE
        )
    }

    /**
     * Start measuring the playback start up time for the split view.
     *
     * Call before split view is trying to start playing.
     */
    fun startMeasuringPlaybackStartUpTime() {
        AxisLog.v("Start measuring split view playback startup time.")
        // Calling again before the time is logged overwrites the earlier start, so only the latest
        // start is measured.
        playbackStartTimestamp = System.currentTimeMillis()
    }

    /**
     * Log view list info for current folder.
     */
    fun logViewsInfo(nbrOfViews: Int, isRoot: Boolean) {
        val data = Bundle().apply {
            putInt(ACSParam.NBR_OF_VIEWS, nbrOfViews)
            // The root folder and any sub-folder are reported with different view types.
            putString(ACSParam.VIEW_TYPE, if (isRoot) {
                ParamValue.ROOT
            } else {
                ParamValue.FOLDER
            })
        }
        DataAnalyticsManager.getInstance().logEvent(
            category = CoreCategory.VIEWS,
            event = ACSEvent.VIEWS_LIST_INFO,
            data = data,
            eventType = EventType.INFO
        )
    }
}
