/*
 * A minimal Event built from an id, a system and one timestamp, which fills two base slots.
 */
package com.dortedex.acs.navigation.views.splitview.secureentry

import com.dortedex.acs.data.Event
import com.dortedex.acs.data.SystemInfo

data class ExternalDataAddedEvent(
    override val eventId: String,
    override val system: SystemInfo,
    override val timestamp: String
) : Event(system, eventId, timestamp, timestamp, null)
