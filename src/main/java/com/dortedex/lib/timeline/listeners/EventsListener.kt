/*
 * Callbacks for three searches from the timeline's center time. Each search sends update calls,
 * each carrying the searched timebox and any event found in it, then one finish call with the
 * furthest time searched.
 */
package com.dortedex.lib.timeline.listeners

import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.data.EventData

/** Results of an EventsProvider's searches around the timeline's center time. */
interface EventsListener {
    fun onCenterTimeEventUpdated(eventDb: EventDb?)
    fun onNextPlayableEventSearchUpdated(eventData: EventData)
    fun onNextPlayableEventSearchFinished(latestSearchTime: Long)
    fun onNextJumpableEventSearchUpdated(eventData: EventData)
    fun onNextJumpableEventSearchFinished(latestSearchTime: Long)
    fun onPreviousJumpableEventSearchUpdated(eventData: EventData)
    /**
     * This is the backward search, so its bound is the earliest time it reached rather than the
     * latest.
     */
    fun onPreviousJumpableEventSearchFinished(earliestSearchTime: Long)
}
