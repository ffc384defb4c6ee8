package com.dortedex.lib.multiview.playback

import com.dortedex.lib.streaming.StreamRequest

/** How far a playback tile is from playing. */
enum class StreamViewPlaybackState {
    NOT_READY,
    READY_TO_PLAY,
    READY_NOTHING_TO_PLAY,
    PLAYING,
}

/** The state of the playback controls of a whole multiview. */
enum class PlaybackState {
    NOTHING_TO_PLAY,
    PAUSED,
    PLAYING,
}

/** The state of a jump-to-next or jump-to-previous control. */
enum class JumpState {
    ENABLED,
    DISABLED,
    LOADING,
}

/** The playback controls of a multiview. */
interface MultiviewPlaybackControls {
    fun play()
    fun pause()
    fun jumpToNext()
    fun jumpToPrevious()
    fun timelineScrollStarted()
    fun timelineScrollEnded()
    fun timelineAnimationStopped()
    fun requestScrubFrames(timeStamp: Long)
}

/**
 * One event a playback tile may play: the request that plays it and the original start time of
 * the event, or the outcome of a search that found none (or is still going on).
 */
data class StreamViewPlaybackEvent(
    var request: StreamRequest?,
    var state: PlaybackEventState,
    var eventOriginalStartTimeMillis: Long? = null,
) {
    enum class PlaybackEventState {
        SEARCHING,
        HAS_REQUEST,
        NOTHING_TO_PLAY,
    }

    /** Holds the found event, or marks that there is nothing to play when request is null. */
    fun update(request: StreamRequest?, eventOriginalStartTimeMillis: Long? = null) {
        this.request = request
        this.eventOriginalStartTimeMillis = if (request != null) eventOriginalStartTimeMillis else null
        this.state = if (request != null) PlaybackEventState.HAS_REQUEST else PlaybackEventState.NOTHING_TO_PLAY
    }
}

/**
 * The events around the timeline's center that one playback tile knows of, and how far its
 * searches have come: forward up to latestSearchTime (0 before any search), backward down to
 * earliestSearchTime (Long.MAX_VALUE before any search).
 */
data class StreamViewPlaybackEvents(
    val streamViewInfo: String,
    var centerTimeEvent: StreamViewPlaybackEvent = searching(),
    var nextPlayableEvent: StreamViewPlaybackEvent = searching(),
    var nextJumpableEvent: StreamViewPlaybackEvent = searching(),
    var previousJumpableEvent: StreamViewPlaybackEvent = searching(),
    var latestSearchTime: Long = 0L,
    var earliestSearchTime: Long = Long.MAX_VALUE,
) {
    /** A copy whose events are copies too, so later updates of this object do not reach it. */
    fun deepCopy(): StreamViewPlaybackEvents = copy(
        centerTimeEvent = centerTimeEvent.copy(),
        nextPlayableEvent = nextPlayableEvent.copy(),
        nextJumpableEvent = nextJumpableEvent.copy(),
        previousJumpableEvent = previousJumpableEvent.copy(),
    )

    /** True once none of the four events is still being searched for. */
    val isCompleted: Boolean
        get() = listOf(centerTimeEvent, nextPlayableEvent, nextJumpableEvent, previousJumpableEvent)
            .none { it.state == StreamViewPlaybackEvent.PlaybackEventState.SEARCHING }

    /** Starts all searches over: every event is being searched again, from nowhere yet. */
    fun resetEvents() {
        centerTimeEvent = searching()
        nextPlayableEvent = searching()
        nextJumpableEvent = searching()
        previousJumpableEvent = searching()
        latestSearchTime = 0L
        earliestSearchTime = Long.MAX_VALUE
    }

    private companion object {
        fun searching() = StreamViewPlaybackEvent(null, StreamViewPlaybackEvent.PlaybackEventState.SEARCHING)
    }
}
