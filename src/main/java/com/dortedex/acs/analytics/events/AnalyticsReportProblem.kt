/*
 * Sends one feature event for problem reporting, under the general category, through the shared
 * DataAnalyticsManager instance; callers pass nothing and get nothing back.
 */
package com.dortedex.acs.analytics.events

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreEvent
import com.dortedex.lib.analytics.events.constants.EventType

// There are currently no parameters in report problem.
object AnalyticsReportProblem {
    
    fun logReportAProblem() {
        DataAnalyticsManager.instance.logEvent(CoreCategory.GENERAL, CoreEvent.REPORT_PROBLEM, EventType.FEATURE)
    }
}
