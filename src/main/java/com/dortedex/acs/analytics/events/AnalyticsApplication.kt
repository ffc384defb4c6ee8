/*
 * Logs the encryption migration phase-2 event as INFO under the GENERAL category through the
 * shared analytics manager instance.
 */
package com.dortedex.acs.analytics.events

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType

object AnalyticsApplication {

    fun logMigrateEncryptionPhase2() {
        DataAnalyticsManager.getInstance().logEvent(CoreCategory.GENERAL, ACSEvent.MIGRATION_PHASE_2, EventType.INFO)
    }

    /**
     * Private, so this event can only be logged through logMigrateEncryptionPhase2.
     */
    private enum class ACSEvent : Event {
        MIGRATION_PHASE_2;
        override val analyticsId: String = validEventId()
    }
}
