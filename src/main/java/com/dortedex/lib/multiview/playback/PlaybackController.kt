/*
 * Coordinates playback across the stream cells of a Multiview list by acting as both the cells'
 * playback listener and the UI's playback controls. Cells report state, time and event-search
 * changes through the callbacks. The controller combines them into one PlaybackState, one leading
 * master time pushed to the visible holders, and enabled or disabled jump buttons, all reported to
 * the MultiviewPlaybackStateListener. A jump runs in two steps: jumpToNext or jumpToPrevious sets
 * isJumping and reports the target time, then timelineAnimationStopped restarts the holders and
 * clears the flag. Timeline scrolling follows the same pattern, resetting the holders on start and
 * restarting them on end.
 */
package com.dortedex.lib.multiview.playback

import androidx.recyclerview.widget.LinearLayoutManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.multiview.Multiview
import com.dortedex.lib.multiview.StreamViewViewHolder
import com.dortedex.lib.multiview.extensions.getCurrentVisibleItemPositions
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvent.PlaybackEventState.HAS_REQUEST
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvent.PlaybackEventState.NOTHING_TO_PLAY

/**
 * This class acts as a controller between the [multiview] and its items.
 * It facilitates the communication between the [StreamViewViewHolder]s
 * and the [multiviewPlaybackListener] ([MultiviewPlaybackStateListener]).
 *
 * It also takes into account every [StreamViewPlaybackEvent] and determines the controls' state
 * as well as the current [PlaybackState] that Multiview should be on.
 */
class PlaybackController(
    private val multiview: Multiview,
    private val multiviewPlaybackListener: MultiviewPlaybackStateListener
) : StreamViewPlaybackListener, MultiviewPlaybackControls {

    /**
     * Jump targets are assigned only by the jumpable-event searches and read by the jump methods.
     * They are never cleared here, so a jump uses the last value found.
     */
    private var previousJumpableTime: Long? = null
    private var nextJumpableTime: Long? = null
    /**
     * Highest master time pushed so far. Resetting it to 0 lets the first time reported after a
     * reset become the new leader.
     */
    private var playbackLeadingTime: Long = 0
    /**
     * Mirror of the state last sent to the listener; only notifyPlaybackStateChanged writes it.
     */
    private var playbackState: PlaybackState = PlaybackState.NOTHING_TO_PLAY

    /**
     * Set when a jump starts and cleared when its animation stops or when there is no target.
     * While it is true, further jumps and jumpable-event searches are skipped.
     */
    @Volatile
    private var isJumping: Boolean = false

    /**
     * Set true only when checkPlaybackStates resumes playback and set false by pausePlayback. It
     * also serves as the abort condition while a master time is being pushed to the holders.
     */
    @Volatile
    private var isPlaying: Boolean = false

    override fun onStateChanged(
        reporterName: String,
        newState: StreamViewPlaybackState,
        streamViewPlaybackEvents: StreamViewPlaybackEvents
    ) {
        // The reported state and events are not used; every change triggers a full rescan of all
        // attached holders.
        AxisLog.d("$reporterName has changed state to $newState. Starting to check all other items.")
        checkPlaybackStates()
    }

    override fun onVideoPlayerTimeChanged(time: Long, reporterName: String) {
        // The leader time only moves forward. For example, with a leader of 10000, a report of
        // 10400 is pushed to all holders without animation, while a report of 9800 is ignored.
        if (playbackState != PlaybackState.PAUSED &&
            playbackState != PlaybackState.NOTHING_TO_PLAY &&
            isPlaying &&
            playbackLeadingTime < time
        ) {
            val currentTimeString = LogFormat.millisToString(time)
            AxisLog.v("New leader time: $currentTimeString set by: $reporterName")
            resumePlaybackAndReportTime(time, false)
        }
    }

    /**
     * It checks if there's any [StreamViewViewHolder] that has a request to search
     * for a frame image at the timeline center position.
     * If it finds any and [playbackState] is [PlaybackState.NOTHING_TO_PLAY] it
     * changes to [PlaybackState.PAUSED].
     */
    override fun onCenterTimeEventChanged(reporterName: String) {
        // Any single cell with a pending center-time request is enough to promote NOTHING_TO_PLAY
        // to PAUSED. Other states are left unchanged.
        if (getItemsEvents().map { playbackEvents ->
                playbackEvents.centerTimeEvent.state
            }.any { it == HAS_REQUEST } && playbackState == PlaybackState.NOTHING_TO_PLAY) {
            changePlaybackState(PlaybackState.PAUSED)
        }
    }

    /**
     * It searches for the next playable event only if the current [playbackState]
     * is [PlaybackState.NOTHING_TO_PLAY].
     */
    override fun onNextPlayableEventChanged(reporterName: String) {
        // Once something playable has been found, the state is no longer NOTHING_TO_PLAY, so later
        // event changes stop triggering this search.
        if (playbackState == PlaybackState.NOTHING_TO_PLAY) {
            searchForNextPlayableEvent(getItemsEvents())
        }
    }

    /**
     * It searches for the next jumpable event only while no jump is in progress.
     */
    override fun onNextJumpableEventChanged(reporterName: String) {
        if (isJumping) return
        // The locks live in a companion object, so searches in the same direction are serialised
        // across every controller instance. The isJumping check happens before the lock is taken.
        synchronized(forwardSearchLock) {
            searchForNextJumpableEvent(getItemsEvents())
        }
    }

    /**
     * It searches for the previous jumpable event only while no jump is in progress.
     */
    override fun onPreviousJumpableEventChanged(reporterName: String) {
        if (isJumping) return
        synchronized(backwardSearchLock) {
            searchForPreviousJumpableEvent(getItemsEvents())
        }
    }

    /**
     * The state becomes PLAYING before checkPlaybackStates runs. This is what lets that scan reach
     * its resume branch.
     */
    override fun play() = changePlaybackState(PlaybackState.PLAYING)

    override fun pause() = changePlaybackState(PlaybackState.PAUSED)

    override fun jumpToNext() {
        if (isJumping) return
        isJumping = true
        // Both buttons are disabled immediately so that repeated presses cannot start a second
        // jump.
        notifyJumpStatesChanged(JumpState.DISABLED)
        val nextJumpableEventTime = nextJumpableTime
        if (nextJumpableEventTime != null) {
            // pausePlayback leaves isPlaying false, so the abort condition stops the holder loop
            // before any holder is updated. Only the listener and playbackLeadingTime receive the
            // jump target.
            pausePlayback()
            resumePlaybackAndReportTime(nextJumpableEventTime, true)
        } else {
            AxisLog.e("Pressed jump to next button without any next event!")
            // Clearing the flag allows another jump once a target has been found.
            isJumping = false
        }
    }

    override fun jumpToPrevious() {
        if (isJumping) return
        isJumping = true
        notifyJumpStatesChanged(JumpState.DISABLED)
        val previousJumpableEventTime = previousJumpableTime
        if (previousJumpableEventTime != null) {
            pausePlayback()
            resumePlaybackAndReportTime(previousJumpableEventTime, true)
        } else {
            AxisLog.e("Pressed jump to previous button without any previous event!")
            isJumping = false
        }
    }

    override fun timelineScrollStarted() {
        // Jumps stay disabled while the user drags the timeline. Resetting stops every visible
        // holder and drops a PAUSED state back to NOTHING_TO_PLAY.
        notifyJumpStatesChanged(JumpState.DISABLED)
        resetPlayback()
    }

    override fun timelineScrollEnded() {
        // LOADING is shown until the jumpable-event searches enable or disable each button again.
        notifyJumpStatesChanged(JumpState.LOADING)
        startPlayback()
    }

    /**
     * If a jump is in progress, it stops and starts playback as well as resetting
     * the [isJumping] flag back to false.
     */
    override fun timelineAnimationStopped() {
        if (!isJumping) return
        notifyJumpStatesChanged(JumpState.LOADING)
        // isJumping stays true through the reset, so jumpable-event callbacks that arrive during
        // it are still ignored.
        resetPlayback()
        isJumping = false
        startPlayback()
    }

    override fun requestScrubFrames(timeStamp: Long) {
        // Unlike callOnVisibleViewHolders, this goes through every attached child rather than the
        // visible position range.
        getVisibleStreamViewHolders().forEach {
            it.requestScrubFrame(timeStamp)
        }
    }

    /**
     * Checks the playback states of the bound [StreamViewViewHolder]s.
     * If one is [StreamViewPlaybackState.NOT_READY], playback of all of the visible
     * [StreamViewViewHolder]s is paused by the [pausePlayback] method.
     * If one is already [StreamViewPlaybackState.PLAYING], nothing is done.
     * If none has anything to play, the state is set to [PlaybackState.NOTHING_TO_PLAY].
     * Otherwise playback resumes at the earliest start time when the state is
     * [PlaybackState.PLAYING], or the state is set to [PlaybackState.PAUSED].
     */
    private fun checkPlaybackStates() {
        // Scans attached children only. A single NOT_READY holder pauses everything and ends the
        // scan early.
        val loadedHoldersCount = multiview.childCount
        var hasNoItemsToPlay = true
        var lastHolderToPlay = ""
        var leadingTime = Long.MAX_VALUE
        var loadedHolder = 0
        while (loadedHolder < loadedHoldersCount) {
            val currentViewHolder =
                multiview.getChildViewHolder(multiview.getChildAt(loadedHolder)) as? StreamViewViewHolder
            if (currentViewHolder != null) {
                when (currentViewHolder.streamViewPlaybackState) {
                    StreamViewPlaybackState.NOT_READY -> {
                        pausePlayback()
                        return
                    }
                    // hasNoItemsToPlay becoming false means at least one holder is already
                    // playing.
                    StreamViewPlaybackState.PLAYING -> hasNoItemsToPlay = false
                    else -> if (leadingTime > currentViewHolder.playbackStartTime) {
                        // Among the remaining holders, the earliest playbackStartTime is kept. For
                        // example, start times of 5000 and 3000 give a leadingTime of 3000.
                        leadingTime = currentViewHolder.playbackStartTime
                        lastHolderToPlay = currentViewHolder.infoName
                    }
                }
            }
            loadedHolder++
        }
        when {
            // Holders that are already playing drive the time themselves through
            // onVideoPlayerTimeChanged, so no new leader is chosen.
            !hasNoItemsToPlay -> AxisLog.d("Some of the cells were not ready to resume. Wait and do nothing for now.")
            // A leadingTime still at Long.MAX_VALUE means no holder offered a start time,
            // including the case where no holders are attached.
            leadingTime == Long.MAX_VALUE -> {
                AxisLog.d("No cells have anything to play")
                changePlaybackState(PlaybackState.NOTHING_TO_PLAY)
            }
            // Without an explicit play request, finding playable content only moves the state to
            // PAUSED.
            playbackState != PlaybackState.PLAYING -> changePlaybackState(PlaybackState.PAUSED)
            else -> {
                // isPlaying must be true before the push, or the abort condition would skip every
                // holder.
                isPlaying = true
                val leadingTimeString = LogFormat.millisToString(leadingTime)
                AxisLog.d("Resuming playback for: $lastHolderToPlay at: $leadingTimeString set as new leading stream.")
                resumePlaybackAndReportTime(leadingTime, true)
            }
        }
    }

    private fun resumePlaybackAndReportTime(timeToResume: Long, animate: Boolean) {
        // The listener is told first, then the new leader time is stored, and only then are the
        // holders updated. Holders are updated in visible order until isPlaying turns false.
        multiviewPlaybackListener.onPlaybackTimeChanged(timeToResume, animate)
        AxisLog.d("Resuming playback for all visible streams at: ${LogFormat.millisToString(timeToResume)}")
        playbackLeadingTime = timeToResume
        callOnVisibleViewHolders(
            methodToCall = {
                it.updatePlaybackMasterTime(timeToResume)
            },
            abortCondition = {
                !isPlaying
            }
        )
    }

    /**
     * Resets playback video on **all** of the visible [StreamViewViewHolder] items.
     */
    private fun resetPlayback() {
        AxisLog.d("Resetting multiview playback")
        // Dropping PAUSED to NOTHING_TO_PLAY lets the center-time and playable-event callbacks
        // promote the state again after the reset.
        if (playbackState == PlaybackState.PAUSED) {
            changePlaybackState(PlaybackState.NOTHING_TO_PLAY)
        }
        callOnVisibleViewHolders {
            it.stop()
        }
        // With the leader at 0, any time reported after the restart is accepted as the new leader.
        playbackLeadingTime = 0
    }

    /**
     * Starts playback video on **all** of the visible [StreamViewViewHolder] items.
     */
    private fun startPlayback() {
        AxisLog.d("Starting playback for all visible streams.")
        // Playback is started again from a zero leader, matching what resetPlayback leaves behind.
        playbackLeadingTime = 0
        callOnVisibleViewHolders {
            it.start()
        }
    }

    /**
     * Pauses playback video on **all** of the visible [StreamViewViewHolder] items.
     */
    private fun pausePlayback() {
        // This call is idempotent: a second pause does nothing, and the flag is cleared before the
        // holders are paused.
        if (!isPlaying) return
        isPlaying = false
        AxisLog.d("Pausing playback for all visible streams.")
        callOnVisibleViewHolders {
            it.pausePlayback()
        }
    }

    /**
     * Nothing is called when the layout manager is not a LinearLayoutManager or when no visible
     * positions are returned. The position range is inclusive, and positions without a bound
     * StreamViewViewHolder are skipped.
     */
    private fun callOnVisibleViewHolders(abortCondition: () -> Boolean = { false }, methodToCall: (StreamViewViewHolder) -> Unit) {
        (multiview.layoutManager as? LinearLayoutManager)?.apply {
            getCurrentVisibleItemPositions()?.also { positions ->
                for (itemIndex in positions.firstVisible..positions.lastVisible) {
                    // The abort condition is checked before each holder, so one that turns true
                    // partway through leaves later holders untouched.
                    if (abortCondition()) break
                    val currentViewHolder =
                        multiview.findViewHolder(itemIndex) as? StreamViewViewHolder
                    if (currentViewHolder != null) {
                        methodToCall(currentViewHolder)
                    }
                }
            }
        }
    }

    /**
     * The state is stored and reported before its action runs. PLAYING rescans, and the rescan can
     * only switch to PAUSED or NOTHING_TO_PLAY, so it never recurses back into PLAYING.
     */
    private fun changePlaybackState(playbackState: PlaybackState) {
        AxisLog.d("New playback state: $playbackState")
        notifyPlaybackStateChanged(playbackState)
        when (playbackState) {
            PlaybackState.PLAYING -> checkPlaybackStates()
            PlaybackState.PAUSED -> pausePlayback()
            PlaybackState.NOTHING_TO_PLAY -> Unit
        }
    }

    private fun notifyPlaybackStateChanged(playbackState: PlaybackState) {
        this.playbackState = playbackState
        multiviewPlaybackListener.onPlaybackStateChanged(playbackState)
    }

    private fun notifyJumpStatesChanged(state: JumpState) {
        // The same state is sent for both the previous and the next button.
        multiviewPlaybackListener.onJumpStatesChanged(state, state)
    }

    /**
     * This method searches for the first playable event in **all** of the [StreamViewViewHolder] cells.
     * The events are sorted by the lowest original start time, events without one come last.
     *
     * The condition that it has to fulfil is that findings have to be older or equal to the
     * lowest search time of all cells.
     */
    private fun searchForNextPlayableEvent(
        itemsEvents: List<StreamViewPlaybackEvents>
    ) {
        // This return is non-local, so it ends the whole search. One cell that has not started
        // searching blocks the result, and an empty list falls through to a null latestTime.
        itemsEvents.forEach {
            // Search hasn't started and can't be compared
            if (it.latestSearchTime == 0L) return
        }
        // latestTime is the smallest latestSearchTime across cells, meaning the point that every
        // cell has searched up to.
        val latestTime =
            itemsEvents.sortedBy { items -> items.latestSearchTime }.firstOrNull()?.latestSearchTime

        if (latestTime != null) {
            // nullsLast picks the earliest non-null event start time. The result is null only when
            // no cell has a start time.
            val nextPlayableTime = itemsEvents.sortedWith(compareBy(nullsLast<Long>()) { items ->
                items.nextPlayableEvent.eventOriginalStartTimeMillis
            }).firstOrNull()?.nextPlayableEvent?.eventOriginalStartTimeMillis

            if (nextPlayableTime != null) {
                // For example, with latestSearchTimes of 8000 and 12000 the threshold is 8000. An
                // event at 6000 moves the state to PAUSED, while one at 9000 leaves it unchanged
                // until a later call.
                if (nextPlayableTime <= latestTime) {
                    val nextPlayableTimeString = LogFormat.millisToString(nextPlayableTime)
                    AxisLog.v("Found the first playable event at: $nextPlayableTimeString")
                    changePlaybackState(PlaybackState.PAUSED)
                    return
                }
            } else {
                // When no cell has a start time, the only outcome is a log line, and only if every
                // cell reports NOTHING_TO_PLAY.
                val areAllStreamsNothingToPlay = itemsEvents.map {
                    it.nextPlayableEvent.state
                }.all {
                    it == NOTHING_TO_PLAY
                }
                if (areAllStreamsNothingToPlay) {
                    AxisLog.v("Finished searching and no playable events found.")
                }
            }
        }
    }

    /**
     * This method searches for the next jumpable event.
     * It searches for the first next jumpable event available in **all** of the [StreamViewViewHolder]s.
     * The condition that it has to fulfil is that findings have to be older or equal to the
     * lowest search time of all cells.
     */
    private fun searchForNextJumpableEvent(
        itemsEvents: List<StreamViewPlaybackEvents>
    ) {
        // This uses the same non-local return as the playable search: any cell whose search has
        // not started ends the whole search.
        itemsEvents.forEach {
            // Search hasn't started and can't be compared
            if (it.latestSearchTime == 0L) return
        }
        val latestTime =
            itemsEvents.sortedBy { items ->
                items.latestSearchTime
            }.firstOrNull()?.latestSearchTime

        if (latestTime != null) {
            // Picks the earliest non-null next jumpable start time, with nulls sorted last.
            val nextJumpableEventTime = itemsEvents.sortedWith(compareBy(nullsLast<Long>()) { items ->
                items.nextJumpableEvent.eventOriginalStartTimeMillis
            }).firstOrNull()?.nextJumpableEvent?.eventOriginalStartTimeMillis

            if (nextJumpableEventTime != null) {
                // When accepted, the next button is enabled and the time is stored for jumpToNext.
                // Times past the threshold are left for a later call.
                if (nextJumpableEventTime <= latestTime) {
                    val nextJumpableEventTimeString = LogFormat.millisToString(nextJumpableEventTime)
                    AxisLog.v("Found the first jumpable next event at: $nextJumpableEventTimeString")
                    multiviewPlaybackListener.onJumpStatesChanged(jumpToNextState = JumpState.ENABLED)
                    nextJumpableTime = nextJumpableEventTime
                    return
                }
            } else {
                val areAllStreamsNothingToPlay = itemsEvents.map {
                    it.nextJumpableEvent.state
                }.all {
                    it == NOTHING_TO_PLAY
                }
                if (areAllStreamsNothingToPlay) {
                    AxisLog.v("Finished searching and no next events found.")
                    // The next button is disabled only when every cell reports NOTHING_TO_PLAY for
                    // its next jumpable event.
                    multiviewPlaybackListener.onJumpStatesChanged(jumpToNextState = JumpState.DISABLED)
                }
            }
        }
    }

    /**
     * This method searches for the previous jumpable event.
     * It searches for the first jumpable previous event available in **all** of the [StreamViewViewHolder]s.
     * The condition that it has to fulfil is that findings have to be newer or equal to the
     * highest earliest search time of all cells.
     */
    private fun searchForPreviousJumpableEvent(
        itemsEvents: List<StreamViewPlaybackEvents>
    ) {
        // An earliestSearchTime of Long.MAX_VALUE marks a cell that has not started its backward
        // search, and it ends the whole search.
        itemsEvents.forEach {
            // Search hasn't started and can't be compared
            if (it.earliestSearchTime == Long.MAX_VALUE) return
        }
        // searchedBackToTime is the largest earliestSearchTime, meaning the point that every cell
        // has searched back to.
        val searchedBackToTime =
            itemsEvents.sortedByDescending { items ->
                items.earliestSearchTime
            }.firstOrNull()?.earliestSearchTime

        if (searchedBackToTime != null) {
            // The nullsFirst comparator is reversed by compareByDescending, so the first element
            // carries the latest non-null previous start time, with nulls sorted last.
            val previousJumpableEventTime = itemsEvents.sortedWith(compareByDescending(nullsFirst<Long>()) { items ->
                items.previousJumpableEvent.eventOriginalStartTimeMillis
            }).firstOrNull()?.previousJumpableEvent?.eventOriginalStartTimeMillis

            if (previousJumpableEventTime != null) {
                // For example, with earliestSearchTimes of 4000 and 7000 the threshold is 7000. A
                // previous event at 7500 is accepted, while one at 5000 is not.
                if (previousJumpableEventTime >= searchedBackToTime) {
                    val previousJumpableEventTimeString = LogFormat.millisToString(previousJumpableEventTime)
                    AxisLog.v("Found the first jumpable previous event at: $previousJumpableEventTimeString")
                    multiviewPlaybackListener.onJumpStatesChanged(jumpToPreviousState = JumpState.ENABLED)
                    previousJumpableTime = previousJumpableEventTime
                    return
                }
            } else {
                // The previous button is disabled only when every cell reports NOTHING_TO_PLAY for
                // its previous jumpable event.
                val areAllStreamsNothingToPlay = itemsEvents.map {
                    it.previousJumpableEvent.state
                }.all {
                    it == NOTHING_TO_PLAY
                }
                if (areAllStreamsNothingToPlay) {
                    AxisLog.v("Search: previous: Finished and no previous events found.")
                    multiviewPlaybackListener.onJumpStatesChanged(jumpToPreviousState = JumpState.DISABLED)
                }
            }
        }
    }

    /**
     * Filters the existing [Multiview] binded cells and gets a list of events.
     * If any of them is null the filter will eliminate the null value.
     */
    private fun getItemsEvents(): List<StreamViewPlaybackEvents> {
        // Reads from attached children in child order. Holders whose streamViewPlaybackEvents is
        // null are skipped, so the list can be shorter than childCount.
        val loadedHoldersCount = multiview.childCount
        val itemsPlaybackEvents = ArrayList<StreamViewPlaybackEvents>()
        for (loadedHolder in 0 until loadedHoldersCount) {
            (multiview.getChildViewHolder(multiview.getChildAt(loadedHolder)) as? StreamViewViewHolder)?.let {
                it.streamViewPlaybackEvents?.let {
                    itemsPlaybackEvents.add(it)
                }
            }
        }
        return itemsPlaybackEvents
    }

    /**
     * Collects every attached StreamViewViewHolder, including ones outside the visible range.
     */
    private fun getVisibleStreamViewHolders(): List<StreamViewViewHolder> {
        val loadedHoldersCount = multiview.childCount
        val visibleStreamViewHolders = ArrayList<StreamViewViewHolder>()
        for (loadedHolder in 0 until loadedHoldersCount) {
            (multiview.getChildViewHolder(multiview.getChildAt(loadedHolder)) as? StreamViewViewHolder)?.let {
                visibleStreamViewHolders.add(it)
            }
        }
        return visibleStreamViewHolders.toList()
    }

    /**
     * These locks are shared by all instances and used only by the jumpable-event callbacks.
     */
    private companion object {
        val backwardSearchLock = Any()
        val forwardSearchLock = Any()
    }
}
