/*
 * Timeline time callbacks, each with an empty default so implementers override only what they
 * need.
 */
package com.dortedex.lib.timeline.listeners

interface TimeChangedListener {
    fun onTimeChanged(timeInMillis: Long) {}
    fun onTimelineAnimationStopped() {}
    fun onEndTimeReached() {}
}
