/*
 * Logs feature events for the switch-system view under a category private to this object. One
 * event is sent when the view is opened, tagged with a view string, and one when a system is
 * selected. The category, event and parameter enums are all @Keep, and their ids come from the
 * library validators.
 */
package com.dortedex.acs.analytics.events

import androidx.annotation.Keep

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.validCategoryId
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.validParamId
import com.dortedex.lib.analytics.events.constants.EventType

/**
 * Usage statistics specific to the switch system view.
 *
 */
object AnalyticsSwitchSystem {

    /**
     * The view string passes through without checks. For example, logOpened(ParamValue.MENU) sends
     * menu as the VIEW parameter, and any other string is accepted too.
     */
    fun logOpened(view: String) {
        DataAnalyticsManager.instance.logEvent(ACSCategory.SWITCH_SYSTEM, ACSEvent.OPENED, ACSParam.VIEW, view, EventType.FEATURE)
    }

    fun logSystemSelected() {
        DataAnalyticsManager.instance.logEvent(ACSCategory.SWITCH_SYSTEM, ACSEvent.SYSTEM_SELECTED, EventType.FEATURE)
    }

    /**
     * These are the view values offered to callers of logOpened.
     */
    object ParamValue {
        const val MULTIVIEW = "multiview"
        const val MENU = "menu"
        const val VIEWS = "views"
        const val NOTIFICATIONS = "notifications"
    }

    @Keep
    private enum class ACSEvent : Event {
        OPENED,
        SYSTEM_SELECTED;

        override val analyticsId = validEventId()
    }

    @Keep
    private enum class ACSParam : Param {
        VIEW;

        override val analyticsId = validParamId()
    }

    @Keep
    private enum class ACSCategory : Category {
        SWITCH_SYSTEM;

        override val analyticsId = validCategoryId()
    }
}
