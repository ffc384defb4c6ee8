/*
 * Reports a change of the multiview layout as one analytics event. The event carries the camera
 * count and the grid's column and row counts for both portrait and landscape, packed into a Bundle
 * and sent under the multi-view category.
 */
package com.dortedex.acs.analytics.events

import android.content.res.Configuration
import android.os.Bundle

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.multiview.MultiviewLayoutConfig

object AnalyticsMultiviewLayoutSelector {

    /**
     * Each call logs exactly one event. The layout is read for both orientations whatever the
     * current one is, so every event records the whole configuration.
     */
    fun logChangedLayout(numberOfCameras: Int, layoutConfig: MultiviewLayoutConfig) {
        val bundle = Bundle()
        bundle.putInt(
            ParamName.NBR_OF_CAMERAS, numberOfCameras
        )
        bundle.putInt(
            ParamName.PORTRAIT_COLUMNS, layoutConfig.getColumns(Configuration.ORIENTATION_PORTRAIT)
        )
        bundle.putInt(
            ParamName.PORTRAIT_ROWS, layoutConfig.getRows(Configuration.ORIENTATION_PORTRAIT)
        )
        bundle.putInt(
            ParamName.LANDSCAPE_COLUMNS, layoutConfig.getColumns(Configuration.ORIENTATION_LANDSCAPE)
        )
        bundle.putInt(
            ParamName.LANDSCAPE_ROWS, layoutConfig.getRows(Configuration.ORIENTATION_LANDSCAPE)
        )
        // The bundle sent here holds five integer entries, keyed by the ParamName strings.
        DataAnalyticsManager.instance.logEvent(
            CoreCategory.MULTI_VIEW,
            ACSEvent.LAYOUT_CHANGE,
            bundle,
            EventType.FEATURE
        )
    }

    /**
     * Private, so LAYOUT_CHANGE is the only event this object can log.
     */
    private enum class ACSEvent : Event {
        LAYOUT_CHANGE;

        override val analyticsId: String = validEventId()
    }

    /**
     * Plain string keys passed straight to Bundle.putInt, unlike the Event enum above.
     */
    private object ParamName {
        // Number of cameras in the current view
        const val NBR_OF_CAMERAS = "nbr_of_cameras"
        // Column setup for portrait
        const val PORTRAIT_COLUMNS = "portrait_columns"
        // Row setup for Portrait
        const val PORTRAIT_ROWS = "portrait_rows"
        // Column setup for landscape
        const val LANDSCAPE_COLUMNS = "landscape_columns"
        // Row setup for landscape
        const val LANDSCAPE_ROWS = "landscape_rows"
    }
}
