package com.dortedex.lib.timeline.listeners

/**
 * Told when the user touches, scrolls, zooms or taps the timeline, and when the timeline has come
 * to rest after such an interaction.
 */
interface TimelineUserInteractionListener {
    fun onUserInteractionStarted()
    fun onTimelineStopped()
    fun onTimelineZoomed()
    /** A tap; the interval is the time span that the tapped point covers. */
    fun onTimelineClick(startInMillis: Long, endInMillis: Long)
    fun onTimelineScrolled(scrollDistance: Int)
}
