/*
 * Supplies one camera's playback cell in a split view by feeding stream-request results from the
 * shared timeline's event searches. activate() registers a fetch timebox and a zoom listener on
 * the timeline. getStreamRequest() checks camera access, then starts an EventsProvider whose
 * callbacks fill one StreamViewPlaybackEvents object with MKV playback requests for the
 * center-time, next playable, next jumpable and previous jumpable events. Each change goes to the
 * current StreamRequestListener, which is dropped once the events object reports completion. A
 * lock held in the companion object, and so shared by every instance, serializes resets and
 * updates. Scrub frames go through a lazily built handler over a cache sized from the number of
 * stream items.
 */
package com.dortedex.acs.navigation.views.splitview

import android.widget.ImageView

import com.dortedex.acs.acsapi.lowestPlaybackQualitySupportedIn
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.video.StreamRequestModel
import com.dortedex.acs.video.playback.scrubbing.ScrubEventProvider
import com.dortedex.acs.video.playback.scrubbing.ScrubbingHandler
import com.dortedex.acs.video.playback.scrubbing.ScrubbingSourceProvider
import com.dortedex.acs.video.playback.timeline.FetchTimebox
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvent
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvents
import com.dortedex.lib.multiview.stream.StreamRequestListener
import com.dortedex.lib.multiview.stream.StreamRequestStatus
import com.dortedex.lib.multiview.stream.StreamViewAction
import com.dortedex.lib.multiview.stream.StreamViewConfig
import com.dortedex.lib.multiview.stream.StreamViewResource
import com.dortedex.lib.multiview.stream.StreamViewStreamType
import com.dortedex.lib.scrubbing.ScrubFrameData
import com.dortedex.lib.scrubbing.ScrubbingCache
import com.dortedex.lib.scrubbing.ScrubbingRenderer
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.EventSource
import com.dortedex.lib.timeline.EventsProvider
import com.dortedex.lib.timeline.TimelineView
import com.dortedex.lib.timeline.data.EventData
import com.dortedex.lib.timeline.listeners.EventsListener
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener

/**
 * streamItemsCount is used only to size the scrubbing cache in init.
 */
class PlaybackStreamViewItemResource(
    val system: SystemInfo,
    private val camera: Camera,
    private val timeline: TimelineView,
    streamItemsCount: Int
) : StreamViewResource {

    /**
     * Builds the MKV playback requests in the event callbacks, and its ongoing requests are
     * cancelled in cancelRequests().
     */
    private val streamRequestModel: StreamRequestModel = StreamRequestModel(system)
    /**
     * A new provider is created on each getStreamRequest(). eventsProviderCount is bumped each
     * time so sourceId differs per provider, e.g. "Lobby (#0)", then "Lobby (#1)".
     */
    private var eventsProvider: EventsProvider? = null
    private var eventsProviderCount: Long = 0

    /**
     * Set only by playbackAllowed() on the allowed path and cleared by checkIfCompleted(), so the
     * report methods do nothing for the listener between completion and the next request.
     */
    private var streamRequestListener: StreamRequestListener? = null
    /**
     * Mutated only under playbackEventsLock. It is reset at the start of every allowed request.
     */
    private var streamViewPlaybackEvents = StreamViewPlaybackEvents(
            streamViewInfo = camera.name
    )
    /**
     * Replaced per request. The old instance is cancelled first so late callbacks from an earlier
     * provider return without touching the events.
     */
    private var providerEventsListener = ProviderEventsListener()
    override val viewItemInfo: ViewItemInfo = camera

    private val scrubbingCache: ScrubbingCache
    /**
     * Only zoom matters here, because zooming changes the visible window that sets the cache
     * precision.
     */
    private val timelineUserInteractionListener: TimelineUserInteractionListener =
            object : TimelineUserInteractionListener {
                override fun onUserInteractionStarted() {
                    // not relevant in this context
                }

                override fun onTimelineStopped() {
                    // not relevant in this context
                }

                override fun onTimelineZoomed() {
                    updateScrubbingCachePrecision()
                }

                override fun onTimelineClick(
                    startInMillis: Long,
                    endInMillis: Long
                ) {
                    // not relevant in this context
                }

                override fun onTimelineScrolled(scrollDistance: Int) {
                    // not relevant in this context
                }
            }

    private var scrubbingHandler: ScrubbingHandler? = null

    init {
        // Example: 4 items give 2000 / 4 = 500 entries. A count of 0 is coerced to 1 (2000), and
        // 50 is coerced to 20 (100).
        scrubbingCache = ScrubbingCache(getScrubbingCacheSize(streamItemsCount))
    }

    /**
     * Builds the handler on first use and reuses it later. If rendering returns false, the view is
     * cleared so it does not keep showing the previous frame.
     */
    override fun requestScrubFrame(
        timeStamp: Long,
        scrubView: ImageView
    ) {
        // Once a handler exists, getScrubbingHandler() ignores the passed view, so the renderer
        // stays bound to the view from the first call.
        scrubbingHandler = getScrubbingHandler(scrubView)
        val scrubFrameData = ScrubFrameData(timeStamp)
        if (!scrubbingHandler!!.renderScrubbingImage(scrubFrameData)) {
            scrubView.setImageDrawable(null)
        }
    }

    override val streamViewConfig: StreamViewConfig get() {
        return StreamViewConfig(streamType = StreamViewStreamType.PLAYBACK)
    }

    /**
     * Every player error maps to DEFAULT.
     */
    override fun getStreamViewAction(error: VideoPlayerError): StreamViewAction {
        return StreamViewAction.DEFAULT
    }

    /**
     * Precision is set right away so the cache matches the current zoom before any zoom callback
     * arrives.
     */
    override fun activate() {
        timeline.addTimeboxResource(FetchTimebox(camera, system))
        timeline.updateUiTimeboxes(false)

        timeline.addTimelineUserInteractionListener(timelineUserInteractionListener)
        updateScrubbingCachePrecision()
    }

    /**
     * Removes the timebox by an EventSource built from the same camera id and 0 that
     * getStreamRequest() uses. Unlike cancelRequests(), it only invalidates the provider.
     */
    override fun deactivate() {
        timeline.removeTimelineUserInteractionListener(timelineUserInteractionListener)
        timeline.removeTimeboxResource(EventSource(camera.cameraId, 0))
        eventsProvider?.invalidate()
    }

    override fun getStreamRequest(streamRequestListener: StreamRequestListener) {
        AxisLog.d("$viewItemInfo: Starting to listen for new events at: " +
                LogFormat.millisToString(timeline.centerTime))

        // Cancelling comes before the access check, so even a denied request stops the previous
        // provider and silences its listener.
        cancelRequests()
        providerEventsListener.cancel()

        // Runs under the lock because it may store the listener or, when denied, write the shared
        // events through reportNoEventsFound().
        if (!synchronized(playbackEventsLock) { playbackAllowed(streamRequestListener) }) {
            AxisLog.d("$viewItemInfo: Playback not allowed!")
            return
        }

        // Resetting puts the events back to an incomplete state, so the new listener is kept until
        // all four searches report again.
        synchronized(playbackEventsLock) {
            streamViewPlaybackEvents.resetEvents()
        }
        // The fresh listener is created after the reset and before the provider, so no callback
        // can reach it with the previous request's data.
        providerEventsListener = ProviderEventsListener()

        // Start listening for new events.
        eventsProvider = EventsProvider(
                EventSource(camera.cameraId, 0),
                timeline = timeline,
                eventsListener = providerEventsListener,
                sourceId = "${camera.name} (#${eventsProviderCount++})"
        )
        eventsProvider?.requestEvents()
    }

    /**
     * Also called at the start of each getStreamRequest(). includeEventRequest = true extends the
     * cancellation to event requests in the model.
     */
    override fun cancelRequests() {
        AxisLog.d("$viewItemInfo: Cancelling playback events requests")
        eventsProvider?.invalidate()
        streamRequestModel.cancelOngoingRequest(includeEventRequest = true)
    }

    private fun getScrubbingHandler(scrubView: ImageView): ScrubbingHandler {
        if (scrubbingHandler == null) {
            val sourceProvider = ScrubbingSourceProvider(system, camera)
            val scrubbingRenderer =
                    ScrubbingRenderer(scrubView, sourceProvider, scrubbingCache)

            scrubbingHandler = ScrubbingHandler(object : ScrubEventProvider {
                // Reads eventsProvider at call time, so scrubbing follows whichever provider the
                // latest request created. It is null before the first request.
                override val currentScrubEvent: EventDb?
                    get() = if (eventsProvider != null) eventsProvider?.scrubEvent else null
            }, sourceProvider, scrubbingRenderer, timeline)
        }
        return scrubbingHandler ?: throw IllegalStateException("ScrubbingHandler not initialized.")
    }

    /**
     * Public, so callers can drop cached frames without touching the handler.
     */
    fun clearScrubbingCache() {
        scrubbingCache.clearCache()
    }

    /**
     * Example: a visible window from 8:00:00 to 8:10:00 is 600_000 ms, which is 600 s after the
     * truncating division.
     */
    private fun updateScrubbingCachePrecision() {
        val visibleWindowSeconds =
                (timeline.visibleEndTime - timeline.visibleStartTime) / 1_000

        scrubbingCache.adaptPrecision(visibleWindowSeconds.toInt())
    }

    /**
     * This and the three report methods below pass deepCopy() of the events, not the live object,
     * then check whether all searches are done.
     */
    private fun reportCenterTimeEventUpdated() {
        streamRequestListener?.onStreamViewCenterTimeEventChanged(
                streamViewPlaybackEvents.deepCopy())

        checkIfCompleted()
    }

    private fun reportNextPlayableEventUpdated() {
        streamRequestListener?.onStreamViewNextPlayableEventChanged(
                streamViewPlaybackEvents.deepCopy())

        checkIfCompleted()
    }

    private fun reportNextJumpableEventUpdated() {
        streamRequestListener?.onStreamViewNextJumpableEventChanged(
                streamViewPlaybackEvents.deepCopy())

        checkIfCompleted()
    }

    private fun reportPreviousJumpableEventUpdated() {
        streamRequestListener?.onStreamViewPreviousJumpableEventChanged(
                streamViewPlaybackEvents.deepCopy())

        checkIfCompleted()
    }

    /**
     * After completion the listener is released, so later provider callbacks still update the
     * events but are not forwarded.
     */
    private fun checkIfCompleted() {
        if (streamRequestListener != null && streamViewPlaybackEvents.isCompleted) {
            AxisLog.v("$viewItemInfo All playback events have reported back, task completed")
            streamRequestListener = null
        }
    }

    /**
     * Reports no events to the stream view for the current center time event,
     * next playable event, next jumpable event, and previous jumpable event.
     *
     * Sets all four events to a single "nothing to play" event and the search
     * times to the timeline range, then notifies the provided StreamRequestListener.
     *
     * @param streamRequestListener listener to receive event updates for playback.
     */
    private fun reportNoEventsFound(streamRequestListener: StreamRequestListener) {
        // One NOTHING_TO_PLAY instance fills all four slots. Unlike the report methods, the
        // listener receives the live object, not deepCopy(), and this runs inside the lock taken
        // by getStreamRequest().
        val noEvent = StreamViewPlaybackEvent(
                null,
                StreamViewPlaybackEvent.PlaybackEventState.NOTHING_TO_PLAY
        )
        with(streamViewPlaybackEvents) {
            centerTimeEvent = noEvent
            nextPlayableEvent = noEvent
            nextJumpableEvent = noEvent
            previousJumpableEvent = noEvent
            earliestSearchTime = timeline.startTime
            latestSearchTime = timeline.endTime

            streamRequestListener.onStreamViewCenterTimeEventChanged(this)
            streamRequestListener.onStreamViewNextPlayableEventChanged(this)
            streamRequestListener.onStreamViewNextJumpableEventChanged(this)
            streamRequestListener.onStreamViewPreviousJumpableEventChanged(this)
        }
    }

    /**
     * The unauthenticated check wins over the access check. On both denied paths the error is sent
     * before the no-events report, and the listener is never stored, so it gets nothing further.
     */
    private fun playbackAllowed(streamRequestListener: StreamRequestListener): Boolean {
        return when {
            camera.isStatusUnauthenticated -> {
                streamRequestListener.onStreamRequestError(StreamRequestStatus.UNAUTHORIZED)
                reportNoEventsFound(streamRequestListener = streamRequestListener)
                false
            }

            !camera.hasPlaybackViewAccess -> {
                streamRequestListener.onStreamRequestError(StreamRequestStatus.NO_STREAM_ACCESS)
                reportNoEventsFound(streamRequestListener = streamRequestListener)
                false
            }

            else -> {
                this.streamRequestListener = streamRequestListener
                true
            }
        }
    }

    /**
     * Each callback checks isCancelled outside the lock for a cheap exit, then again inside it,
     * because cancel() may run while the thread waits for the lock.
     */
    private inner class ProviderEventsListener : EventsListener {

        var isCancelled = false

        fun cancel() {
            isCancelled = true
        }

        /**
         * The request starts at the timeline's center time, while the second update argument is
         * the event's original start plus 1_000 ms, e.g. 50_000 becomes 51_000.
         */
        override fun onCenterTimeEventUpdated(eventDb: EventDb?) {
            if (isCancelled) {
                return
            }

            synchronized(playbackEventsLock) {
                if (isCancelled) return
                if (eventDb != null) {
                    val mkvPlaybackRequest = streamRequestModel.createMkvPlaybackRequest(
                            timeline.centerTime,
                            camera,
                            lowestPlaybackQualitySupportedIn(system.apiVersion),
                            showSaveButton = true
                    )
                    streamViewPlaybackEvents.centerTimeEvent.update(
                            mkvPlaybackRequest,
                            eventDb.originalStartTimeMillis + 1_000 // 1 sec offset
                    )
                } else {
                    streamViewPlaybackEvents.centerTimeEvent.update(null)
                }

                reportCenterTimeEventUpdated()
            }
        }

        /**
         * The search end only moves forward to the searched box's end. The listener is notified
         * even when the box held no event, so it sees search progress.
         */
        override fun onNextPlayableEventSearchUpdated(eventData: EventData) {
            if (isCancelled) {
                return
            }

            synchronized(playbackEventsLock) {
                if (isCancelled) return
                streamViewPlaybackEvents.latestSearchTime = eventData.searchedTimeBox.end

                // Example: an event starting at 20_000 ms yields a request at 21_000 ms.
                val eventDb = eventData.eventDb
                eventDb?.let {
                    val mkvPlaybackRequest = streamRequestModel.createMkvPlaybackRequest(
                            it.startTimeMillis + 1_000, // 1 sec offset
                            camera,
                            lowestPlaybackQualitySupportedIn(system.apiVersion),
                            showSaveButton = true
                    )
                    streamViewPlaybackEvents.nextPlayableEvent.update(
                            mkvPlaybackRequest
                    )
                }

                reportNextPlayableEventUpdated()
            }
        }

        /**
         * Called when the forward search ends without a further event, so the slot is updated with
         * null and the final search time.
         */
        override fun onNextPlayableEventSearchFinished(latestSearchTime: Long) {
            if (isCancelled) {
                return
            }

            synchronized(playbackEventsLock) {
                if (isCancelled) return
                streamViewPlaybackEvents.latestSearchTime = latestSearchTime
                streamViewPlaybackEvents.nextPlayableEvent.update(null)
                reportNextPlayableEventUpdated()
            }
        }

        /**
         * Mirrors the next-playable search but fills the jumpable slot. It shares latestSearchTime
         * with the playable search, so whichever reports last sets it.
         */
        override fun onNextJumpableEventSearchUpdated(eventData: EventData) {
            if (isCancelled) {
                return
            }

            synchronized(playbackEventsLock) {
                if (isCancelled) return
                streamViewPlaybackEvents.latestSearchTime = eventData.searchedTimeBox.end

                val eventDb = eventData.eventDb
                eventDb?.let {
                    val mkvPlaybackRequest = streamRequestModel.createMkvPlaybackRequest(
                            it.startTimeMillis + 1_000, // 1 sec offset
                            camera,
                            lowestPlaybackQualitySupportedIn(system.apiVersion),
                            showSaveButton = true
                    )
                    streamViewPlaybackEvents.nextJumpableEvent.update(
                            mkvPlaybackRequest
                    )
                }

                reportNextJumpableEventUpdated()
            }
        }

        /**
         * Ends the forward jumpable search with a null event and the final search time.
         */
        override fun onNextJumpableEventSearchFinished(latestSearchTime: Long) {
            if (isCancelled) {
                return
            }

            synchronized(playbackEventsLock) {
                if (isCancelled) return
                streamViewPlaybackEvents.latestSearchTime = latestSearchTime
                streamViewPlaybackEvents.nextJumpableEvent.update(null)
                reportNextJumpableEventUpdated()
            }
        }

        /**
         * Searches backward, so the box's start moves earliestSearchTime instead of the latest
         * time.
         */
        override fun onPreviousJumpableEventSearchUpdated(eventData: EventData) {
            if (isCancelled) {
                return
            }

            synchronized(playbackEventsLock) {
                if (isCancelled) return
                streamViewPlaybackEvents.earliestSearchTime = eventData.searchedTimeBox.start

                val eventDb = eventData.eventDb
                eventDb?.let {
                    val mkvPlaybackRequest = streamRequestModel.createMkvPlaybackRequest(
                            it.startTimeMillis + 1_000, // 1 sec offset
                            camera,
                            lowestPlaybackQualitySupportedIn(system.apiVersion),
                            showSaveButton = true
                    )
                    streamViewPlaybackEvents.previousJumpableEvent.update(
                            mkvPlaybackRequest
                    )
                }

                reportPreviousJumpableEventUpdated()
            }
        }

        /**
         * Ends the backward search with a null event and the earliest time reached.
         */
        override fun onPreviousJumpableEventSearchFinished(earliestSearchTime: Long) {
            if (isCancelled) {
                return
            }

            synchronized(playbackEventsLock) {
                if (isCancelled) return
                streamViewPlaybackEvents.earliestSearchTime = earliestSearchTime
                streamViewPlaybackEvents.previousJumpableEvent.update(null)
                reportPreviousJumpableEventUpdated()
            }
        }
    }

    /**
     * Members here are shared by all instances of the class.
     */
    private companion object {

        /**
         * Playback events lock, needed for allowing synchronization between eventsProviders.
         */
        val playbackEventsLock = Any()

        /**
         * The total entry budget, divided by the clamped number of stream items to size each
         * instance's cache.
         */
        const val SCRUBBING_CACHE_MAX_SIZE = 2000
        private fun getScrubbingCacheSize(streamItemsCount: Int): Int =
                SCRUBBING_CACHE_MAX_SIZE / (streamItemsCount.coerceIn(1, 20))
    }
}
