package com.dortedex.lib.timeline.data

import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.content.UiTimebox

/** An event found by a search (null when none was found) and the timebox that was searched. */
data class EventData(val eventDb: EventDb?, val searchedTimeBox: UiTimebox)
