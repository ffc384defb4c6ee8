/*
 * Drives the visibility flags of a video view (progress, spinner, no-video view and placeholder)
 * from a video player's state, stream requests, remote-access error lookups and an optional
 * timeline, and pre-fetches scrub snapshots into a cache. The listeners only change private flags
 * and then call updateUI, which recomputes the four ObservableBooleans from those flags. The
 * player and stream-request listeners are registered in init and stay registered. setActive adds
 * the timeline and remote-access listeners, and cleanup removes them and resets state. Snapshot
 * pre-fetch runs on an IO coroutine only when timeline, cache, repository, system and cameraId are
 * all present, and a flag stops overlapping runs.
 */
package com.dortedex.acs.video

import androidx.databinding.ObservableBoolean
import com.dortedex.acs.acsapi.model.media.decodeImage
import com.dortedex.acs.acsapi.repositories.MediaAcsApiRepository
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.acs.video.playback.scrubbing.ScrubbingHandler
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.ByteArrayFrame
import com.dortedex.lib.scrubbing.ScrubFrameData
import com.dortedex.lib.scrubbing.ScrubbingCache
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.timeline.TimelineView
import com.dortedex.lib.timeline.listeners.TimeChangedListener
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoViewModel(
    private val videoPlayer: VideoPlayer,
    private val streamRequestModel: StreamRequestModel,
    private val remoteAccessErrorModel: RemoteAccessErrorModel,
    private val fakeLoading: Boolean,
    private val showLoading: Boolean,
    private val mediaAcsApiRepository: MediaAcsApiRepository? = null,
    private val system: SystemInfo? = null,
    private val cameraId: String? = null,
) {

    private companion object {
        const val SCRUBBING_PRE_FETCH_MAX_ITEMS = 30

        /** The spacing between each time slot used for filling the cache when prefetching */
        const val SCRUBBING_PRE_FETCH_SPACING = 6

        /** Stop pre-fetching of snapshots this many milliseconds before 'now'. */
        const val CLOSE_TO_NOW_MS = 10000L
    }

    /**
     * True once the player reaches PAUSED or PLAYING; cleared on stream request start, user
     * timeline interaction, hideFrame and resetState, and while false the no-video view is shown.
     */
    private var hasFrame: Boolean = false
    private var isErrorOrEndState: Boolean = false
    /**
     * Starts as fakeLoading, becomes true when a stream request starts and false on failure,
     * cancel, error or PAUSED/PLAYING; it keeps videoIsStarting true.
     */
    private var waitingToPlay: Boolean = false
    private var isDecidingError: Boolean = false
    /**
     * Set when a request asks to pause after its first frame; isSneakStartStream consumes it once
     * to keep the spinner hidden for that start.
     */
    private var isSneakStart: Boolean = false
    private var isTransitioning: Boolean = false
    private var videoState: VideoPlayerState = VideoPlayerState.STOPPED
    /**
     * Cleared by disableSpinnerUntilNextPlay and set back to true on every player state change,
     * error and transition end.
     */
    private var isSpinnerEnabled: Boolean = true // enabled by default
    private var scrubbingHandler: ScrubbingHandler? = null
    private var scrubbingCache: ScrubbingCache? = null
    /**
     * Result of the last renderScrubbingImage call; while true the placeholder stays hidden.
     */
    private var hasScrubFrame: Boolean = false
    private var timelineView: TimelineView? = null
    /**
     * True from the first user touch on the timeline until the player reaches PAUSED or PLAYING;
     * it blocks pre-fetch on time changes and lets views show despite an enqueued stream.
     */
    private var timelineInteraction: Boolean = false
    /**
     * Guards against overlapping pre-fetch runs; it is written from the IO coroutine and read on
     * the caller's thread without synchronization.
     */
    internal var isPreFetchingSnapshots: Boolean = false

    /**
     * Private, but showNoVideoView and the placeholder rule read it back, so updateUI must set it
     * first.
     */
    private val videoProgressVisible = ObservableBoolean(false)
    val spinnerProgressVisible = ObservableBoolean(false)
    val noVideoViewVisible = ObservableBoolean(true)
    val placeholderViewVisible: ObservableBoolean = ObservableBoolean(true)

    private val timelineUserInteractionListener = object : TimelineUserInteractionListener {
        override fun onUserInteractionStarted() {
            hasFrame = false
            timelineInteraction = true
            updateUI()
        }

        override fun onTimelineStopped() {
            preFetchScrubbingSnapshots()
        }

        override fun onTimelineScrolled(scrollDistance: Int) {

        }

        // Passes the visible span in whole seconds, e.g. a span of 3,600,000 ms gives
        // adaptPrecision(3600).
        override fun onTimelineZoomed() {
            // Only adapt precision when using scrubbing cache
            timelineView?.let { v ->
                scrubbingCache?.adaptPrecision(((v.visibleEndTime - v.visibleStartTime) / 1000).toInt())
            }
        }

        override fun onTimelineClick(startInMillis: Long, endInMillis: Long) {
            // No operation required
        }
    }

    private val timeChangedListener = object : TimeChangedListener {

        override fun onTimelineAnimationStopped() {
            // no op
        }

        // A non-null handler renders the frame for the new time, and its boolean result decides
        // whether the placeholder hides.
        override fun onTimeChanged(timeInMillis: Long) {
            scrubbingHandler?.let {
                val frameData = ScrubFrameData(timeInMillis, shouldFetchDeltaFrames())
                hasScrubFrame = it.renderScrubbingImage(frameData)
                updateUI()
            }

            // pre-fetch snapshots if not user interaction (drag/scroll/fling) and video is not playing
            if (!timelineInteraction && videoState != VideoPlayerState.PLAYING) {
                preFetchScrubbingSnapshots()
            }
        }

        override fun onEndTimeReached() {
            isErrorOrEndState = true
            updateUI()
        }
    }

    /**
     * STOPPED with END_REACHED marks the end state, and with fakeLoading or showLoading the view
     * keeps waiting so the progress stays up between streams.
     */
    private val stateChangedListener = object : VideoPlayer.StateChangedListener {
        override fun onStateChanged(videoPlayerState: VideoPlayerState) {
            videoState = videoPlayerState
            when (videoState) {
                VideoPlayerState.PAUSED,
                VideoPlayerState.PLAYING -> {
                    hasFrame = true
                    isErrorOrEndState = false
                    isDecidingError = false
                    waitingToPlay = false
                    timelineInteraction = false
                }
                VideoPlayerState.STOPPED -> {
                    if (videoPlayer.streamStopReason == VideoPlayer.StreamStopReason.END_REACHED) {
                        isErrorOrEndState = true
                    }
                    waitingToPlay = fakeLoading || showLoading
                }
                VideoPlayerState.STARTING,
                VideoPlayerState.STOPPING -> { /* no op */ }
            }
            isSpinnerEnabled = true
            updateUI()
        }

    }

    /**
     * Any player error ends waiting and shows the no-video view through isErrorOrEndState.
     */
    private val errorListener = VideoPlayer.ErrorListener {
        isErrorOrEndState = true
        waitingToPlay = false
        isSpinnerEnabled = true
        updateUI()
    }

    private val streamRequestModelListener = object : StreamRequestModel.StreamRequestModelListener {
        override fun onStreamRequestSuccessful(streamRequest: StreamRequest) {
            // Only marks the start; the spinner suppression happens later in updateUI while the
            // state is STARTING.
            if (streamRequest.pauseAfterFirstFrameRendered()) {
                isSneakStart = true
            }
        }

        override fun onStreamRequestFailed(errorData: ErrorData) {
            waitingToPlay = false
            updateUI()
        }

        override fun onNextStreamRequestSuccessful(streamRequest: StreamRequest) { /* no op */ }

        override fun onStreamRequestCancelled() {
            waitingToPlay = false
            updateUI()
        }

        override fun onStreamRequestStarted() {
            hasFrame = false
            waitingToPlay = true
            updateUI()
        }
    }

    private val remoteAccessErrorListener = object : RemoteAccessErrorModel.RemoteAccessErrorListener {

        override fun onErrorRetrieved(system: SystemInfo, errorData: ErrorData) {
            isDecidingError = false
            waitingToPlay = false
            updateUI()
        }

        override fun onGetSubscriptionCancelled() {
            isDecidingError = false
            waitingToPlay = false
            updateUI()
        }

        // isDecidingError keeps videoIsStarting true while the subscription lookup runs, even
        // though waitingToPlay is cleared.
        override fun onGetSubscriptionStarted() {
            isDecidingError = true
            waitingToPlay = false
            updateUI()
        }
    }

    private val transitionListener = object : VideoPlayer.TransitionListener {

        // Sets the spinner directly, outside updateUI, so the next updateUI call can override it.
        override fun onStreamTransitionStart(streamRequest: StreamRequest) {
            spinnerProgressVisible.set(isSpinnerEnabled)
            isTransitioning = true
        }

        override fun onStreamTransitionEnd(streamRequest: StreamRequest, error: VideoPlayerError?) {
            spinnerProgressVisible.set(false)
            isTransitioning = false
            isSpinnerEnabled = true
        }

    }

    /**
     * The initial state is read after the listeners are added, and updateUI runs once so the flags
     * match the player before any callback arrives.
     */
    init {
        videoPlayer.addStateChangedListener(stateChangedListener)
        videoPlayer.addTransitionListener(transitionListener)
        videoPlayer.addErrorListener(errorListener)
        streamRequestModel.addStreamRequestModelListener(streamRequestModelListener)
        videoState = videoPlayer.state
        waitingToPlay = fakeLoading
        updateUI()
    }

    /**
     * One-shot: the flag is consumed only while the state is STARTING. updateUI evaluates this
     * last in an && chain, so it is consumed only when the earlier spinner conditions already
     * hold.
     */
    private fun isSneakStartStream(): Boolean {
        return if (isSneakStart && videoState == VideoPlayerState.STARTING) {
            isSneakStart = false
            true
        } else {
            false
        }
    }

    /**
     * Without a timeline, cache or handler the scrubbing calls do nothing and pre-fetch returns at
     * once; only the remote-access listener is registered.
     */
    fun setActive() {
        setActive(null, null, null)
    }

    /**
     * Complementary call to cleanup()
     * If the caller choose to pass on a ScrubbingHandler and TimelineView as arguments ScrubbingHandler#renderScrubbingImage
     * Will be called upon changed position in timeline view. It is the responsibility of ScrubbingHandler to render frame
     * Supplied on screen. TimeChangedListener will notify the handler when the position/time changes.
     *
     * ScrubbingCache is filled with pre-fetched scrub frames.
     */
    fun setActive(
        timelineView: TimelineView?,
        scrubbingHandler: ScrubbingHandler?,
        scrubbingCache: ScrubbingCache?
    ) {
        remoteAccessErrorModel.addListener(remoteAccessErrorListener)
        this.timelineView = timelineView
        timelineView?.addTimelineUserInteractionListener(timelineUserInteractionListener)
        timelineView?.addTimeChangedListener(timeChangedListener)
        this.scrubbingHandler = scrubbingHandler
        // Both fields are replaced, even with null, before the pre-fetch below reads them.
        this.scrubbingCache = scrubbingCache

        // request snapshots
        preFetchScrubbingSnapshots()
    }

    /**
     * Returns to the initial flag state but leaves hasScrubFrame and timelineInteraction as they
     * are.
     */
    fun resetState() {
        hasFrame = false
        isDecidingError = false
        isErrorOrEndState = false
        waitingToPlay = fakeLoading
        updateUI()
    }

    /**
     * Listeners are removed before the reset, so no callback runs against the reset flags.
     */
    fun cleanup() {
        timelineView?.let {
            it.removeTimelineUserInteractionListener(timelineUserInteractionListener)
            it.removeTimeChangedListener(timeChangedListener)
        }
        remoteAccessErrorModel.removeListener(remoteAccessErrorListener)
        resetState()
    }

    /**
     * Return true if the video is starting, waiting to play or an error is being decided.
     */
    private fun videoIsStarting(): Boolean = (videoState == VideoPlayerState.STARTING || waitingToPlay || isDecidingError)

    fun hideFrame() {
        hasFrame = false
        updateUI()
    }

    /**
     * The effect lasts only until the next state change, error or transition end, which set the
     * flag back to true.
     */
    fun disableSpinnerUntilNextPlay() {
        isSpinnerEnabled = false
    }

    /**
     * Fetch a series of snapshots (decide on time slots). If possible fetch delta frames and push into cache.
     */
    private fun preFetchScrubbingSnapshots() {
        // Prefetching can only be done when,
        // 1. The timelineView can be supplied so that time slots can be calculated based on visible range.
        val timelineView = this.timelineView
            ?: return
        // 2. Pre fetching is not currently ongoing
        // This check is not synchronized; it only avoids several requests running at the same time
        if (isPreFetchingSnapshots) {
            // A run already in flight covers this request; the call is dropped, not queued.
            return
        }

        // 3. Presence of ScrubbingCache
        val scrubbingCache = this.scrubbingCache
            ?: return

        // 4. Presence of MediaAcsApiRepository
        val mediaAcsApiRepository = this.mediaAcsApiRepository
            ?: return

        // 5. Presence of System
        val system = this.system
            ?: return

        // 6. Presence of cameraId
        val cameraId = this.cameraId
            ?: return

        // Set before launch so a second call made before the coroutine starts is already blocked.
        isPreFetchingSnapshots = true

        // On an exception the handler logs it and clears the flag; without this no later pre-fetch
        // could start.
        CoroutineScope(Dispatchers.IO).launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                AxisLog.e("Error fetching multi frames", exception)
                isPreFetchingSnapshots = false
            }
        }) {
            val now = System.currentTimeMillis()
            // Stops slots near the live edge, e.g. with visibleEndTime equal to now, slots end at
            // now minus 10,000 ms.
            val endTs = timelineView.visibleEndTime.coerceAtMost(now - CLOSE_TO_NOW_MS)
            val timeSlots = scrubbingCache.getEmptyTimeSlotsInRange(
                timelineView.visibleStartTime,
                endTs,
                timelineView.centerTime,
                15,
                SCRUBBING_PRE_FETCH_SPACING
            ).toSortedSet()

            // If empty time slots don't progress to fetch snapshots
            if (timeSlots.isEmpty()) {
                // The flag must be cleared on this early exit too, or pre-fetch stays blocked.
                isPreFetchingSnapshots = false
                return@launch
            }

            // Are delta frames supported?
            val deltaFrames = shouldFetchDeltaFrames()
            AxisLog.d("Pre-fetching ${timeSlots.size} snapshots, deltaFrames=$deltaFrames")
            // The sorted slot set is passed as a list in ascending order; a null result leaves
            // frames empty, and storeFrames is still called.
            val snapshots = mediaAcsApiRepository.getSnapshots(
                cameraId,
                // Requires a list
                timeSlots.toList(),
                system,
                50,
                640,
                deltaFrames
            )

            // Map the snapshots we got onto the time slots belonging to our scrubbing cache
            val frames = LinkedHashMap<Long, ByteArrayFrame>()
            snapshots?.forEach {
                // Each snapshot goes to the first slot at or after its time, e.g. slots {100, 200,
                // 300}: a snapshot at 150 maps to 200, and one at 350 falls back to 300.
                val timeMillis = MediaAcsApiRepository.dateStringToMillis(it.time)

                // Fall back to the last time slot when no slot is at or after the snapshot time
                val key = (timeSlots.firstOrNull { slot ->
                    slot >= timeMillis
                } ?: timeSlots.last())
                // Two snapshots mapping to one slot leave only the later one, while the map keeps
                // the slot's first insertion order.
                frames[key] = ByteArrayFrame(it.decodeImage(), ScrubFrameData(timeMillis, deltaFrames))
            }

            AxisLog.d("Got ${frames.size} snapshots")
            scrubbingCache.storeFrames(frames)
            isPreFetchingSnapshots = false
        }
    }

    /**
     * Example: STARTING, no transition and no enqueued stream give progress true, no-video true,
     * spinner true if enabled and not a sneak start, and placeholder false.
     */
    private fun updateUI() {
        val videoStarting = videoIsStarting()
        val noTransition = noTransitionOngoing()
        val enqueuedStreamVisibility = enqueuedStreamVisibility()

        videoProgressVisible.set(videoStarting && noTransition && enqueuedStreamVisibility)
        val showNoVideoView = showNoVideoView()
        noVideoViewVisible.set(showNoVideoView && noTransition && enqueuedStreamVisibility)
        spinnerProgressVisible.set(videoStarting && enqueuedStreamVisibility && isSpinnerEnabled && !isSneakStartStream())
        placeholderViewVisible.set(!hasScrubFrame && !videoProgressVisible.get())
    }

    /**
     * False when there is no cache; true only for a cache with precision 0.
     */
    internal fun shouldFetchDeltaFrames() = scrubbingCache?.precision == 0

    /**
     * Also false while PLAYING, which hides the progress and no-video views during playback.
     */
    private fun noTransitionOngoing() = videoState != VideoPlayerState.PLAYING && !isTransitioning

    private fun showNoVideoView(): Boolean = videoProgressVisible.get() || isErrorOrEndState || !hasFrame

    /**
     * An enqueued stream hides progress, no-video view and spinner unless the user is interacting
     * with the timeline.
     */
    private fun enqueuedStreamVisibility(): Boolean = !videoPlayer.hasEnqueuedStream() || timelineInteraction

}
