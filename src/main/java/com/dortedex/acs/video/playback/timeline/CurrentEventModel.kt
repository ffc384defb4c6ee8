package com.dortedex.acs.video.playback.timeline

import com.dortedex.lib.timeline.EventDb

/**
 * The recording that playback is on, and the timeline time at which it became current.
 */
class CurrentEventModel {

    private var event: EventDb? = null
    private var changeTimeMillis: Long = 0

    /**
     * True when [newEvent] is the recording already current and [changeTimeMillis] still lies
     * inside it: the stream that plays it goes on and no new one is requested.
     */
    fun shouldPlayEvent(newEvent: EventDb?, changeTimeMillis: Long): Boolean {
        val current = event ?: return false
        if (newEvent == null) return false
        return newEvent.id == current.id &&
            newEvent.startTimeMillis == current.startTimeMillis &&
            changeTimeMillis >= newEvent.startTimeMillis && changeTimeMillis < newEvent.endTimeMillis
    }

    fun updateWith(newEvent: EventDb?, changeTimeMillis: Long) {
        event = newEvent
        this.changeTimeMillis = changeTimeMillis
    }
}
