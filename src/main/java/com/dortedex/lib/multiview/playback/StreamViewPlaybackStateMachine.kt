/*
 * Turns video player states, stream view states and incoming playback events for one named stream
 * into a single StreamViewPlaybackState. The owner assigns videoPlayerState, streamViewState and
 * streamViewPlaybackEvents, and each setter runs a handler that may change the state, start a
 * request or ask for new events through StreamViewStateMachineListener. A center time event with a
 * request is loaded at once and becomes ongoingRequest. A next playable event is held as
 * enqueuedRequest until the stream view reports SWITCHING. Every state change goes through
 * updateStreamViewPlaybackState, which decides what reaches StreamViewPlaybackListener.
 */
package com.dortedex.lib.multiview.playback

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvent.PlaybackEventState
import com.dortedex.lib.multiview.stream.StreamViewState
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayerState

/**
 * The constructor values are stored as property initializers, so none of the setter handlers run
 * for them; only later assignments are checked.
 */
internal class StreamViewPlaybackStateMachine(private val streamInfoName: String,
                                              private val streamViewPlaybackListener: StreamViewPlaybackListener?,
                                              private val streamViewStateMachineListener: StreamViewStateMachineListener,
                                              videoPlayerState: VideoPlayerState,
                                              streamViewPlaybackEvents: StreamViewPlaybackEvents,
                                              streamViewState: StreamViewState) {

    /**
     * The handler runs on every assignment, even when the same value is assigned again.
     */
    var videoPlayerState = videoPlayerState
        set(value) {
            field = value
            onVideoPlayerStateChanged()
        }
    var streamViewState = streamViewState
        set(value) {
            field = value
            onStreamViewStateChanged()
        }

    /**
     * Starts as NOT_READY and changes only through updateStreamViewPlaybackState.
     */
    var streamViewPlaybackState = StreamViewPlaybackState.NOT_READY
        private set
    var streamViewPlaybackEvents = streamViewPlaybackEvents
        set(value) {
            // The check runs before the field is replaced, so oldValue is the previous events
            // object, and any listener call made during the check still receives the previous
            // events.
            checkStreamViewPlaybackEvents(field, value)
            field = value
        }

    /**
     * Set only by loadAndPrepareRequest and cleared only by resetStateMachine; while it is
     * non-null, NOTHING_TO_PLAY events are ignored.
     */
    private var ongoingRequest: StreamRequest? = null
    /**
     * Filled from a next playable event that has a request, and consumed when the stream view
     * reaches SWITCHING.
     */
    var enqueuedRequest: StreamRequest? = null

    fun resetStateMachine(videoPlayerState: VideoPlayerState) {
        AxisLog.v("$streamInfoName: State machine resetting")
        // Assigning through the setter runs onVideoPlayerStateChanged against the current stream
        // view state before anything is cleared, which may briefly move the state to PLAYING or
        // READY_TO_PLAY.
        this.videoPlayerState = videoPlayerState
        // Reset happens in place, so the events setter and checkStreamViewPlaybackEvents do not
        // run.
        streamViewPlaybackEvents.resetEvents()
        updateStreamViewPlaybackState(StreamViewPlaybackState.NOT_READY)
        // Long.MAX_VALUE is the same start time that updateStreamViewPlaybackState pushes for
        // READY_NOTHING_TO_PLAY.
        streamViewStateMachineListener.onSetNewPlaybackStartTime(Long.MAX_VALUE)
        enqueuedRequest = null
        ongoingRequest = null
    }

    fun endOfEventReached(videoPlayerState: VideoPlayerState) {
        AxisLog.d("$streamInfoName: End of event reached")
        updateStreamViewPlaybackState(StreamViewPlaybackState.NOT_READY)
        // The reset runs the player state handler first, so the state can leave NOT_READY in
        // between, and the reset then sets NOT_READY again.
        resetStateMachine(videoPlayerState)
    }

    fun preparationComplete() {
        AxisLog.d("$streamInfoName: Preparations complete")
        // If the state is PLAYING, this change is stored without notifying the listener.
        updateStreamViewPlaybackState(StreamViewPlaybackState.READY_TO_PLAY)
    }

    private fun checkStreamViewPlaybackEvents(oldValue: StreamViewPlaybackEvents?, newValue: StreamViewPlaybackEvents) {
        // Each event is compared with != against its previous value, so an unchanged event is
        // skipped. The return after loading a new center request inside the inline run and also
        // lambdas leaves the whole method, which skips the next playable check below.
        if (oldValue?.centerTimeEvent != newValue.centerTimeEvent) {
            when (newValue.centerTimeEvent.state) {
                PlaybackEventState.HAS_REQUEST -> {
                    newValue.centerTimeEvent.run {
                        request?.also { playRequest ->
                            if (ongoingRequest == playRequest) {
                                AxisLog.d("$streamInfoName: Checking playback events -> We already have an ongoing event, we probably switched internally, ignore incoming center event")
                                return@also
                            }
                            AxisLog.d("$streamInfoName: Checking playback events -> We have a new center time event, set us to NOT_READY and initiate starting of the event")
                            loadAndPrepareRequest(playRequest)
                            return
                        }
                    }
                }

                PlaybackEventState.SEARCHING -> {
                    //Do nothing
                }

                PlaybackEventState.NOTHING_TO_PLAY -> {
                    // An ongoing request keeps priority over a center event that reports nothing
                    // to play.
                    if(ongoingRequest != null) {
                        AxisLog.d("$streamInfoName: Checking playback events -> We have an ongoing event, we probably switched internally, ignore NOTHING_TO_PLAY")
                        return
                    }
                    if (enqueuedRequest != null) {
                        // The enqueued request is not loaded here; only its start time is used,
                        // and it stays enqueued until SWITCHING.
                        AxisLog.d("$streamInfoName: Checking playback events -> We don't have a center time but we have an enqueued, set us to READY_TO_PLAY and it's our new start time: ${LogFormat.millisToString(enqueuedRequest!!.eventStartTimeInMillis)}")
                        streamViewStateMachineListener.onSetNewPlaybackStartTime(enqueuedRequest!!.eventStartTimeInMillis)
                        updateStreamViewPlaybackState(StreamViewPlaybackState.READY_TO_PLAY)
                        return
                    }
                    // This reads the new next playable event. If it is still SEARCHING, the
                    // state is left as it is, and the decision falls to the next playable branch
                    // when that event changes.
                    val nextPlayableEvent = newValue.nextPlayableEvent
                    if (nextPlayableEvent?.state == PlaybackEventState.NOTHING_TO_PLAY) {
                        AxisLog.d("$streamInfoName: " +
                                "Checking playback events -> We have nothing to play :( ")
                        updateStreamViewPlaybackState(StreamViewPlaybackState.READY_NOTHING_TO_PLAY)
                    }

                }
            }
        }
        if (oldValue?.nextPlayableEvent != newValue.nextPlayableEvent) {
            when (newValue.nextPlayableEvent.state) {
                PlaybackEventState.HAS_REQUEST -> {
                    newValue.nextPlayableEvent.run {
                        request?.also { playRequest ->
                            enqueuedRequest = playRequest

                            // This reads the previous center event state. With nothing ongoing and
                            // no center event, the next event's start time becomes the playback
                            // start.
                            if(ongoingRequest == null && (oldValue?.centerTimeEvent?.state == PlaybackEventState.NOTHING_TO_PLAY)) {
                                AxisLog.d("$streamInfoName: Checking playback events -> We don't have a center event but we have a next, we are READY_TO_PLAY with its start time: ${LogFormat.millisToString(playRequest.eventStartTimeInMillis)}")
                                streamViewStateMachineListener.onSetNewPlaybackStartTime(playRequest.eventStartTimeInMillis)
                                updateStreamViewPlaybackState(StreamViewPlaybackState.READY_TO_PLAY)
                            }
                        }
                    }
                }

                PlaybackEventState.SEARCHING -> {
                    //Do nothing
                }

                PlaybackEventState.NOTHING_TO_PLAY -> {
                    // Nothing to play is reported only when the previous center event also had
                    // nothing and no request is ongoing.
                    if (oldValue?.centerTimeEvent?.state == PlaybackEventState.NOTHING_TO_PLAY && this.ongoingRequest == null) {
                        AxisLog.d("$streamInfoName: " +
                                "Checking stream view playback events -> We don't have anything ongoing and next, we have nothing to play :( ")
                        updateStreamViewPlaybackState(StreamViewPlaybackState.READY_NOTHING_TO_PLAY)
                    }
                }
            }
        }
    }

    private fun onVideoPlayerStateChanged() {
        when (videoPlayerState) {
            VideoPlayerState.STARTING, VideoPlayerState.STOPPING, VideoPlayerState.STOPPED -> {
                //Ignore!
            }

            // A pause during PREPARING or SWITCHING keeps the current state. Otherwise
            // READY_TO_PLAY is set, and coming from PLAYING this change is not reported.
            VideoPlayerState.PAUSED -> {
                if (streamViewState != StreamViewState.PREPARING &&
                    streamViewState != StreamViewState.SWITCHING) {
                    AxisLog.d("$streamInfoName: " +
                            "Checking video player state -> We are paused with nothing preparing or switching, set to ready to play.")
                    updateStreamViewPlaybackState(StreamViewPlaybackState.READY_TO_PLAY)
                }
            }

            VideoPlayerState.PLAYING -> {
                AxisLog.d("$streamInfoName: Checking video player state -> We are playing.")
                updateStreamViewPlaybackState(StreamViewPlaybackState.PLAYING)
            }
        }
    }

    private fun onStreamViewStateChanged() {
        // Returning from these cases leaves the playback state as it is.
        when (streamViewState) {
            StreamViewState.PENDING,
            StreamViewState.STARTING,
            StreamViewState.RETRYING,
            StreamViewState.SNAPSHOT_PLACEHOLDER,
            StreamViewState.SNAPSHOT_IMAGE,
            StreamViewState.PLAYING,
            StreamViewState.PAUSED,
            StreamViewState.SCRUBBING_PLACEHOLDER -> {
                //Do nothing
                return
            }

            StreamViewState.SWITCHING -> {
                // Does nothing without an enqueued request. Otherwise the request is loaded, which
                // sets NOT_READY and makes it ongoing, then the enqueue is cleared, the current
                // events are reset in place and new events are requested.
                enqueuedRequest?.also { playRequest ->
                    AxisLog.d("$streamInfoName: Checking stream view state -> Time to switch to the enqueued request: ${LogFormat.millisToString(playRequest.eventStartTimeInMillis)}. Switch and prepare it, and request new events!")
                    loadAndPrepareRequest(playRequest)
                    enqueuedRequest = null
                    streamViewPlaybackEvents.resetEvents()
                    streamViewStateMachineListener.onRequestNewEvents()
                }
            }

            StreamViewState.PREPARING -> {
                // A paused player during PREPARING keeps the current state.
                if (videoPlayerState != VideoPlayerState.PAUSED) {
                    AxisLog.d("$streamInfoName: " +
                            "Checking stream view state -> We are preparing, set to not ready.")
                    updateStreamViewPlaybackState(StreamViewPlaybackState.NOT_READY)
                }
            }

            StreamViewState.NO_RECORDING -> {
                // Nothing to play is reported only when no request is ongoing or enqueued, and
                // only after the state has left NOT_READY.
                if (ongoingRequest == null
                    && enqueuedRequest == null
                    && streamViewPlaybackState != StreamViewPlaybackState.NOT_READY) {
                    AxisLog.d("$streamInfoName: Checking stream view state -> We have no recordings to play.")
                    updateStreamViewPlaybackState(StreamViewPlaybackState.READY_NOTHING_TO_PLAY)
                }
            }

            StreamViewState.ERROR -> {
                AxisLog.d("$streamInfoName: Checking stream view state -> We have encountered an error, leave us and set us READY_TO_PLAY")
                // An error moves the state to READY_TO_PLAY, silently if it was PLAYING.
                updateStreamViewPlaybackState(StreamViewPlaybackState.READY_TO_PLAY)
            }

            StreamViewState.NO_ACCESS,
            StreamViewState.UNAUTHORIZED,
            StreamViewState.UNSUPPORTED_MEDIA,
            StreamViewState.DISABLED,
            StreamViewState.DISCONNECTED -> {
                // These states end playback for the stream, and READY_NOTHING_TO_PLAY also pushes
                // the start time Long.MAX_VALUE.
                AxisLog.d("$streamInfoName: " +
                        "Checking stream view state -> We have no possibility to play, set to nothing to play.")
                updateStreamViewPlaybackState(StreamViewPlaybackState.READY_NOTHING_TO_PLAY)
            }
        }
    }

    private fun loadAndPrepareRequest(playRequest: StreamRequest) {
        // NOT_READY is reported before the request becomes ongoing and before the owner is asked
        // to start it.
        updateStreamViewPlaybackState(StreamViewPlaybackState.NOT_READY)
        ongoingRequest = playRequest
        streamViewStateMachineListener.onRequestStreamStart(playRequest)
    }

    private fun updateStreamViewPlaybackState(newState: StreamViewPlaybackState) {
        AxisLog.d("$streamInfoName: Updating StreamView playback state from $streamViewPlaybackState to $newState")
        // The start time is pushed even when the state is already READY_NOTHING_TO_PLAY.
        if(newState == StreamViewPlaybackState.READY_NOTHING_TO_PLAY) {
            streamViewStateMachineListener.onSetNewPlaybackStartTime(Long.MAX_VALUE)
        }
        // Setting the current state again is a no-op, and only a real change is reported.
        if (streamViewPlaybackState != newState) {
            if (streamViewPlaybackState == StreamViewPlaybackState.PLAYING &&
                newState == StreamViewPlaybackState.READY_TO_PLAY) {
                //Going from PLAYING to READY_TO_PLAY is not reported to the listener
                streamViewPlaybackState = StreamViewPlaybackState.READY_TO_PLAY
                return
            }

            streamViewPlaybackState = newState
            // The listener gets the new state with the events object that is current at this
            // moment.
            streamViewPlaybackListener?.onStateChanged(streamInfoName, newState, streamViewPlaybackEvents)
        }
    }

    /**
     * Callbacks to the owner that start a stream for a request, fetch a new set of events, and set
     * the playback start time.
     */
    interface StreamViewStateMachineListener {

        fun onRequestStreamStart(streamRequest: StreamRequest)

        fun onRequestNewEvents()

        fun onSetNewPlaybackStartTime(newStartTime: Long)

    }
}
