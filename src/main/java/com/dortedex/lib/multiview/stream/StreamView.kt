/*
 * Shows one video tile that plays either a live stream or a recorded (playback) stream for a
 * configured resource, and overlays status, progress, retry and snapshot views on top of it.
 * Stream-request, snapshot, player-state, player-error, time and retry callbacks all funnel into
 * updateState, which keeps one StreamViewState and schedules a debounced visibility refresh. For
 * the PLAYBACK type, a StreamViewPlaybackStateMachine is created in configure, mirrors every state
 * change and player state, and is driven by the master clock passed to updatePlaybackMasterTime.
 * Callers are expected to call init first, then configure, activate or start, and later deactivate
 * or stop and finally deConfigure. Failures go through retry: a few quick retries posted a short
 * delay apart, then either ERROR or a timed countdown on the RetryProgressBar that calls back
 * onTimeToRetry.
 */
package com.dortedex.lib.multiview.stream

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.multiview.R
import com.dortedex.lib.multiview.analytics.AnalyticsVideoStreamCounter
import com.dortedex.lib.multiview.analytics.MultiviewAnalyticsManager
import com.dortedex.lib.multiview.playback.StreamViewPlaybackEvents
import com.dortedex.lib.multiview.playback.StreamViewPlaybackListener
import com.dortedex.lib.multiview.playback.StreamViewPlaybackState
import com.dortedex.lib.multiview.playback.StreamViewPlaybackStateMachine
import com.dortedex.lib.multiview.stream.measurement.StreamMeasurement
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.streaming.ui.VideoView
import com.dortedex.lib.ui.DrawableModificationHelper

/**
 * Listens to its own resource, its video player, its retry bar and its playback state machine, so
 * every listener registration in init and configure points back at this instance.
 */
class StreamView : RelativeLayout,
    StreamRequestListener,
    SnapshotRequestListener,
    VideoPlayer.StateChangedListener,
    VideoPlayer.ErrorListener,
    RetryProgressBar.RetryListener,
    VideoPlayer.TimeChangedListener,
    StreamViewPlaybackStateMachine.StreamViewStateMachineListener {

    companion object {
        /**
         * Fallback for streamInfoName when no resource is configured, so log lines can always be
         * built.
         */
        private const val UNKNOWN_NAME = ""

        /**
         * Debounce window for updateVisibility: the first state change schedules a UI refresh 150
         * ms later, and further changes inside that window are folded into the same refresh.
         */
        private const val UI_UPDATE_FREQUENCY_MILLIS = 150

        /**
         * With useQuickRetry on, up to three retries are posted 50 ms apart before the slower path
         * is taken; the slower path waits retryTimeMillis, which defaults to 5000 ms.
         */
        private const val MAX_QUICK_RETRIES = 3
        private const val QUICK_RETRY_DELAY_MS = 50L
        private const val DEFAULT_RETRY_TIME_IN_MILLIS = 5000

        /**
         * Margin used by setCenterAsPreviousIfNeeded: with the center event starting at 10_000,
         * playback must be past 12_000 before the center is promoted to previous.
         */
        private const val EVENT_START_TIME_MARGIN_MILLIS = 2_000
    }

    /**
     * None of the constructors register listeners or colors; init must be called before the tile
     * is used.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Counts successful starts (on player PLAYING) and retry attempts (each rendered RETRYING
     * state); the attempt count is reset only after a valid measurement is logged at STOPPING.
     */
    val videoStreamCountAnalytics = AnalyticsVideoStreamCounter()

    /**
     * Lazy lookups resolve on first access, so they must not be touched before the layout children
     * exist; snapshot and scrubView are nullable and every use of them is null-safe.
     */
    private val videoView by lazy { findViewById<VideoView>(R.id.video) }
    private val progress by lazy { findViewById<ProgressBar>(R.id.progress_bar) }
    private val retryProgressBar by lazy { findViewById<RetryProgressBar>(R.id.retry_progress_bar) }
    private val nameView by lazy { findViewById<TextView>(R.id.name) }
    private val additionalInfoRoot by lazy { findViewById<RelativeLayout>(R.id.additionalInfo) }
    private val snapshot by lazy { findViewById<ImageView?>(R.id.snapshot) }
    private val scrubView by lazy { findViewById<ImageView?>(R.id.scrubView) }
    private val statusLayout by lazy { findViewById<RelativeLayout>(R.id.status_layout) }
    private val statusIcon by lazy { findViewById<ImageView>(R.id.status_icon) }
    private val statusText by lazy { findViewById<TextView>(R.id.status_text) }
    private val infoText by lazy { findViewById<TextView>(R.id.info_text) }
    private val countdownText by lazy { findViewById<TextView>(R.id.retry_progress_counter_text) }
    private val liveStreamIndicator by lazy { findViewById<ImageView>(R.id.live_stream_indicator) }
    private val liveLoadingIndicator by lazy { findViewById<ImageView>(R.id.live_loading_indicator) }
    /**
     * Created on first access and bound to videoView; init is where listeners are added to it.
     */
    private val videoPlayer by lazy { VideoPlayer(videoView) }
    /**
     * Set by configure and cleared by deConfigure; hasFeature, hasStreamType and hasStreamSupport
     * all answer false while it is null, which turns most operations into no-ops.
     */
    private var streamViewResource: StreamViewResource? = null
    private var connectionInfo: ConnectionInfo? = null
    private var streamViewPlaybackListener: StreamViewPlaybackListener? = null
    /**
     * Exists only for the PLAYBACK stream type, so every use goes through a safe call.
     */
    private var streamViewPlaybackStateMachine: StreamViewPlaybackStateMachine? = null

    /**
     * Changed only through updateState, which also mirrors it into the state machine and the debug
     * overlay.
     */
    private var state = StreamViewState.PENDING
    /**
     * Quick retries used since the last resetState; nothing else lowers it, so once the cap is
     * reached every failure takes the slow path until stop.
     */
    private var quickRetries = 0
    /**
     * Handed to the retry bar each time the RETRYING state is rendered.
     */
    private var retryTimeMillis = DEFAULT_RETRY_TIME_IN_MILLIS
    private var useQuickRetry = false

    private var streamViewColors: StreamViewColors? = null
    private var showStreamIndicator = false
    /**
     * Runs the debounced visibility refresh on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True from the moment a refresh is scheduled until updateVisibilityRunnable runs.
     */
    private var isUiUpdatePending = false
    /**
     * Last master time from updatePlaybackMasterTime; zeroed by resetState and compared with
     * playbackStartTime when the state machine moves the start time.
     */
    private var time: Long = 0

    /**
     * Created only for non-playback configurations, so loading and play-time measurements and
     * analytics logging happen only for those.
     */
    private var streamMeasurement: StreamMeasurement? = null
    /**
     * Connection type captured when playback reached PLAYING; consumed once at STOPPING so
     * analytics use the type in effect at start.
     */
    private var streamTypePlaying: ConnectionInfo.StreamType? = null

    private var debugOverlay: StreamViewDebugOverlay? = null
    private var additionalInfoHandler: AdditionalInfoHandler? = null
    /**
     * Rebuilds the additional-info container whenever the handler reports new content.
     */
    private val additionalInfoUpdateListener = object : AdditionalInfoHandler.UpdateListener {
        override fun onUpdate() {
            updateAdditionalInfo()
        }
    }

    /**
     * Long.MAX_VALUE means no known start; it is taken from the player timestamp while paused or
     * playing, set by the state machine, and reset to MAX_VALUE on end of stream and on a playback
     * quick retry.
     */
    var playbackStartTime: Long = Long.MAX_VALUE
        private set

    val streamInfoName: String
        get() = streamViewResource?.viewItemInfo?.name ?: UNKNOWN_NAME

    /**
     * Reports READY_NOTHING_TO_PLAY when no state machine exists, i.e. for non-playback types or
     * before configure.
     */
    val streamViewPlaybackState: StreamViewPlaybackState
        get() = streamViewPlaybackStateMachine?.streamViewPlaybackState ?: StreamViewPlaybackState.READY_NOTHING_TO_PLAY

    val streamViewPlaybackEvents: StreamViewPlaybackEvents?
        get() = streamViewPlaybackStateMachine?.streamViewPlaybackEvents

    /**
     * If the new start lies after the current master time, nothing is playable yet, so
     * NO_RECORDING is shown unless the scrub placeholder is up; for example time 100_000 and start
     * 130_000 gives NO_RECORDING.
     */
    override fun onSetNewPlaybackStartTime(newStartTime: Long) {
        playbackStartTime = newStartTime
        if (state != StreamViewState.SCRUBBING_PLACEHOLDER && playbackStartTime > time) {
            updateState(StreamViewState.NO_RECORDING)
        }
    }

    /**
     * Reuses the normal stream-request path; the answer returns through this view's
     * StreamRequestListener callbacks.
     */
    override fun onRequestNewEvents() {
        streamViewResource?.getStreamRequest(this)
    }

    override fun onStreamRequestSuccess(streamRequest: StreamRequest) {
        // Only a pending start (STARTING) or a shown snapshot may still start the player; a late
        // answer after stop, deactivate or deConfigure finds another state and is dropped.
        if (state != StreamViewState.STARTING && state != StreamViewState.SNAPSHOT_IMAGE) return

        AxisLog.v("Start video player async: $streamInfoName")
        videoPlayer.startStreamAsync(streamRequest)
    }

    /**
     * Unlike onStreamRequestSuccess there is no state guard; PREPARING makes the first player
     * PAUSED ignored and lets the first presentation timestamp finish preparation.
     */
    override fun onRequestStreamStart(streamRequest: StreamRequest) {
        updateState(StreamViewState.PREPARING)
        AxisLog.d("$streamInfoName: Starting stream at: ${LogFormat.millisToString(streamRequest.eventStartTimeInMillis)}")
        videoPlayer.startStreamAsync(streamRequest)
    }

    /**
     * Each of these event callbacks stores the new event set in the state machine before notifying
     * the listener, so a listener reading streamViewPlaybackEvents sees the updated set.
     */
    override fun onStreamViewCenterTimeEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {
        streamViewPlaybackStateMachine?.streamViewPlaybackEvents = streamViewPlaybackEvents
        streamViewPlaybackListener?.onCenterTimeEventChanged(streamInfoName)
    }

    override fun onStreamViewNextPlayableEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {
        streamViewPlaybackStateMachine?.streamViewPlaybackEvents = streamViewPlaybackEvents
        streamViewPlaybackListener?.onNextPlayableEventChanged(streamInfoName)
    }

    override fun onStreamViewNextJumpableEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {
        streamViewPlaybackStateMachine?.streamViewPlaybackEvents = streamViewPlaybackEvents
        streamViewPlaybackListener?.onNextJumpableEventChanged(streamInfoName)
    }

    override fun onStreamViewPreviousJumpableEventChanged(streamViewPlaybackEvents: StreamViewPlaybackEvents) {
        streamViewPlaybackStateMachine?.streamViewPlaybackEvents = streamViewPlaybackEvents
        streamViewPlaybackListener?.onPreviousJumpableEventChanged(streamInfoName)
    }

    /**
     * Maps each request failure to a visible state; UNSUPPORTED_QUALITY shares UNSUPPORTED_MEDIA,
     * and only FAILED triggers a retry.
     */
    override fun onStreamRequestError(streamRequestStatus: StreamRequestStatus) {
        when (streamRequestStatus) {
            StreamRequestStatus.DISCONNECTED -> updateState(StreamViewState.DISCONNECTED)
            StreamRequestStatus.DISABLED -> updateState(StreamViewState.DISABLED)
            StreamRequestStatus.UNAUTHORIZED -> updateState(StreamViewState.UNAUTHORIZED)
            StreamRequestStatus.PENDING -> updateState(StreamViewState.PENDING)
            StreamRequestStatus.UNSUPPORTED_MEDIA -> updateState(StreamViewState.UNSUPPORTED_MEDIA)
            StreamRequestStatus.UNSUPPORTED_QUALITY -> updateState(StreamViewState.UNSUPPORTED_MEDIA)
            StreamRequestStatus.NO_RECORDING -> {
                AxisLog.d("$streamInfoName: We currently don't have anything to play")
                updateState(StreamViewState.NO_RECORDING)
            }
            StreamRequestStatus.ERROR -> updateState(StreamViewState.ERROR)
            StreamRequestStatus.NO_STREAM_ACCESS -> updateState(StreamViewState.NO_ACCESS)
            StreamRequestStatus.FAILED -> retry()
        }
    }

    override fun onSnapshotRequestSuccess() {
        // A snapshot must not cover a running live or playback stream; otherwise SNAPSHOT_IMAGE
        // shows it with a progress bar and still lets a later stream answer start the player.
        if (hasStreamSupport() && state == StreamViewState.PLAYING) return

        updateState(StreamViewState.SNAPSHOT_IMAGE)
    }

    override fun onSnapshotRequestError(snapshotRequestError: SnapshotRequestError) {
        // For types that stream, snapshot errors leave the state alone; for snapshot-only types a
        // FAILED snapshot also keeps the current state.
        if (hasStreamSupport()) {
            return
        }
        when (snapshotRequestError) {
            SnapshotRequestError.DISCONNECTED -> updateState(StreamViewState.DISCONNECTED)
            SnapshotRequestError.UNAUTHORIZED -> updateState(StreamViewState.UNAUTHORIZED)
            SnapshotRequestError.FAILED -> return
        }
    }

    override fun onStateChanged(newState: VideoPlayerState) {
        // The state machine receives every player state first, even those the when below ignores.
        streamViewPlaybackStateMachine?.videoPlayerState = newState

        when (newState) {
            VideoPlayerState.PAUSED -> {
                // Pauses only matter for playback; while PREPARING the pause is part of
                // preparation, after SWITCHING it means the switch finished and preparation
                // begins.
                if (hasStreamType(StreamViewStreamType.PLAYBACK)) {
                    when {
                        state == StreamViewState.PREPARING -> {
                            AxisLog.d("$streamInfoName: Stream is preparing, do not change state to pause yet.")
                            return
                        }
                        state == StreamViewState.SWITCHING -> {
                            AxisLog.d("$streamInfoName: Stream switch has completed, wait for preparation to complete.")
                            updateState(StreamViewState.PREPARING)
                            return
                        }
                        else -> {
                            // The paused position becomes the start time; updatePlaybackMasterTime
                            // resumes once the master time reaches the player's timestamp.
                            playbackStartTime = videoPlayer.getCurrentTimestampMillis()
                            updateState(StreamViewState.PAUSED)
                            AxisLog.d("$streamInfoName: Someone has requested us to pause at: ${LogFormat.millisToString(time)}. We will be ready to resume at ${LogFormat.millisToString(
                                videoPlayer.getCurrentTimestampMillis()
                            )}")
                        }
                    }
                }
            }

            VideoPlayerState.PLAYING -> {
                // Stops the loading timer and starts the play timer; the loading duration goes
                // into the rolling average only when both ends were recorded.
                updateState(StreamViewState.PLAYING)
                colorStream(streamType)
                streamMeasurement?.run {
                    stopMeasure(StreamMeasurement.MeasureType.STREAM_LOADING_TIME)
                    startMeasure(StreamMeasurement.MeasureType.STREAM_PLAY_TIME)
                    if (hasValidMeasurements(StreamMeasurement.MeasureType.STREAM_LOADING_TIME)) {
                        RollingAverage.add(this.getDurationMillis(StreamMeasurement.MeasureType.STREAM_LOADING_TIME), streamInfoName)
                    } else {
                        AxisLog.w("Stream start time invalid, did not add to rolling average.")
                    }
                    streamTypePlaying = this@StreamView.streamType
                }
                videoStreamCountAnalytics.increaseSuccessfulStreamStarts()
            }
            VideoPlayerState.STOPPING -> {
                // Analytics are logged only when measurements are valid or the player reports an
                // error; with neither, the early return skips logging and the retry count is kept.
                streamMeasurement?.run {
                    this.stopMeasure(StreamMeasurement.MeasureType.STREAM_PLAY_TIME)
                    val validMeasurements = this.hasValidMeasurements(
                        StreamMeasurement.MeasureType.STREAM_LOADING_TIME, StreamMeasurement.MeasureType.STREAM_PLAY_TIME
                    )
                    streamViewResource?.let { resource ->
                        if (!validMeasurements && videoPlayer.getError() == null) {
                            // Nothing to log yet
                            return@run
                        }
                        // Prefer the stream type recorded when playback started
                        streamTypePlaying?.let {
                            this.setStreamType(it)
                            streamTypePlaying = null
                        } ?: this.setStreamType(this@StreamView.streamType)
                        MultiviewAnalyticsManager.getMultiviewAnalytics().logVideoInfo(
                            resource.viewItemInfo, this.collectMeasurements(true, true),
                            videoPlayer.getError(), this.streamType,
                            videoStreamCountAnalytics.getCurrentStreamStartRetryAttempts()
                        )
                        // Only a valid measurement resets the retry attempts, so attempts keep
                        // accumulating across failed starts.
                        if (validMeasurements) videoStreamCountAnalytics.resetCurrentStreamStartRetryAttempts()
                    } ?: run {
                        AxisLog.w("Could not log to analytics, streamViewResource was null.")
                    }
                }
            }
            // Reaching the end of a playback clip asks for the next stream; live end or live error
            // goes to retry.
            VideoPlayerState.STOPPED -> when (videoPlayer.getStreamStopReason()) {
                VideoPlayer.StreamStopReason.END_REACHED -> {
                    if (hasStreamType(StreamViewStreamType.PLAYBACK)) {
                        AxisLog.d("$streamInfoName: End of stream reached, try and request a new stream")
                        updateState(StreamViewState.PENDING)
                        // Start time is cleared after notifying the machine so the next clip's
                        // timestamp replaces it.
                        streamViewPlaybackStateMachine?.endOfEventReached(videoPlayer.state)
                        playbackStartTime = Long.MAX_VALUE
                        streamViewResource?.getStreamRequest(this)
                    } else if (hasStreamType(StreamViewStreamType.LIVE)) {
                        retry()
                    }
                }
                VideoPlayer.StreamStopReason.ERROR -> if (hasStreamType(StreamViewStreamType.LIVE)) {
                    retry()
                }
                else -> return
            }
            else -> return
        }
    }

    override fun onError(error: VideoPlayerError) {
        // handleError succeeds only for live streams with ERROR_HANDLING enabled and a RESTART
        // action from the resource; everything else retries.
        if (handleError(error)) return // Error was handled with success, nothing else to do

        AxisLog.e("VideoPlayer error: $error $streamInfoName")
        retry()
    }

    /**
     * Called by the retry bar countdown and by posted quick retries; live goes through
     * startStream, which does nothing if already STARTING or PLAYING.
     */
    override fun onTimeToRetry() {
        if (hasStreamType(StreamViewStreamType.PLAYBACK)) {
            streamViewResource?.getStreamRequest(this)
        } else {
            startStream()
        }
    }

    override fun onPresentationTimestampChanged(microSeconds: Long) {
        // Timestamps are ignored during a switch so the outgoing clip cannot overwrite the start
        // time.
        if (hasStreamType(StreamViewStreamType.PLAYBACK) && state != StreamViewState.SWITCHING) {
            playbackStartTime = videoPlayer.getCurrentTimestampMillis()
            // The first timestamp while PREPARING ends preparation: the tile shows PAUSED and the
            // state machine is told it may schedule playback.
            if (state == StreamViewState.PREPARING) {
                AxisLog.d("$streamInfoName: Stream playback preparation is about to complete")
                updateState(StreamViewState.PAUSED)
                streamViewPlaybackStateMachine?.preparationComplete()
            } else if (videoPlayer.getState() == VideoPlayerState.PLAYING) {
                streamViewPlaybackListener?.onVideoPlayerTimeChanged(videoPlayer.getCurrentTimestampMillis(), streamInfoName)
                if (setCenterAsPreviousIfNeeded()) {
                    streamViewPlaybackListener?.onPreviousJumpableEventChanged(streamInfoName)
                }
            }
        }
    }

    /**
     * Hides the status text by alpha instead of visibility when it overlaps the name, so its
     * layout space is unchanged.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        statusText.alpha = if (nameView.doViewsIntersect(statusText)) {
            0.0f
        } else {
            1.0f
        }
    }

    /**
     * Must be called once before configure; it wires this view into the retry bar and the player
     * and applies all colors.
     */
    fun init(
        streamViewColors: StreamViewColors,
        isAudioOn: Boolean = false,
        streamViewPlaybackListener: StreamViewPlaybackListener? = null,
        showStreamIndicator: Boolean = false
    ) {
        this.streamViewPlaybackListener = streamViewPlaybackListener
        this.streamViewColors = streamViewColors
        this.showStreamIndicator = showStreamIndicator
        retryProgressBar.setRetryListener(this)
        videoPlayer.apply {
            addStateChangedListener(this@StreamView)
            addErrorListener(this@StreamView)
            setAudioOn(isAudioOn)
            addTimeChangedListener(this@StreamView)
        }
        nameView.apply {
            setTextColor(streamViewColors.itemNameTextColor)
            // Keeps the existing shadow radius and offsets and changes only the shadow color.
            setShadowLayer(shadowRadius, shadowDx, shadowDy, streamViewColors.itemNameTextShadowColor)
        }
        // Tints the icon currently set; icons set later through determineErrorDrawable get the
        // same tint there.
        DrawableCompat.setTint(statusIcon.drawable, streamViewColors.itemErrorTextColor)
        statusText.setTextColor(streamViewColors.itemErrorTextColor)
        DrawableModificationHelper.setColorFilter(
            progress.indeterminateDrawable,
            streamViewColors.itemProgressColor,
            DrawableModificationHelper.ColorMode.SRC_IN
        )
        retryProgressBar.setColors(streamViewColors.itemProgressColor, streamViewColors.itemErrorTextColor)
        countdownText.setTextColor(streamViewColors.itemErrorTextColor)
        statusLayout.setBackgroundColor(streamViewColors.itemBackgroundColor)
        setBackgroundColor(streamViewColors.itemBackgroundColor)
    }


    fun setAudioOn(audioOn: Boolean) {
        videoPlayer.setAudioOn(audioOn)
    }

    /**
     * Turned on automatically for playback in configure.
     */
    fun setUseQuickRetry(useQuickRetry: Boolean) {
        this.useQuickRetry = useQuickRetry
    }

    fun setConnectionInfo(connectionInfo: ConnectionInfo?) {
        this.connectionInfo = connectionInfo
    }

    fun setRetryTimeMillis(timeMillis: Int) {
        this.retryTimeMillis = timeMillis
    }

    /**
     * For playback, the state machine is built with the current player and view state, and the
     * placeholder state is set afterwards so the machine receives it through updateState.
     */
    fun configure(streamViewResource: StreamViewResource) {
        nameView.text = streamViewResource.viewItemInfo.name
        AxisLog.v("Configure: $streamInfoName")
        this.streamViewResource = streamViewResource
        if (hasStreamType(StreamViewStreamType.PLAYBACK)) {
            streamViewPlaybackStateMachine = StreamViewPlaybackStateMachine(streamViewResource.viewItemInfo.name, streamViewPlaybackListener, this, videoPlayer.state, StreamViewPlaybackEvents(
                streamViewInfo = streamInfoName
            ), state)
            setUseQuickRetry(true)
            streamMeasurement = null
            updateState(StreamViewState.SCRUBBING_PLACEHOLDER)
        } else {
            streamMeasurement = StreamMeasurement()
            streamViewPlaybackStateMachine = null
        }

        // Passes the previous overlay in so create can reuse or drop it depending on the
        // DEBUG_OVERLAY feature.
        debugOverlay = StreamViewDebugOverlay.create(this, hasFeature(StreamViewFeature.DEBUG_OVERLAY), debugOverlay)

        // The handler comes from the new resource's item info; updateAdditionalInfo fills the
        // container immediately instead of waiting for the first update.
        additionalInfoHandler = streamViewResource.viewItemInfo.additionalInfoHandler
        additionalInfoHandler?.configure()
        additionalInfoHandler?.setUpdateListener(additionalInfoUpdateListener)
        updateAdditionalInfo()
    }

    /**
     * stop must run while streamViewResource is still set, because it returns early when the
     * resource is null; the resource is cleared only afterwards.
     */
    fun deConfigure() {
        AxisLog.v("DeConfigure: $streamInfoName")
        updateState(StreamViewState.PENDING)
        stop()
        videoView.resetTexture()
        videoPlayer.cleanUp()
        streamViewResource?.cancelRequests()
        streamViewResource = null
        nameView.text = ""
        additionalInfoHandler?.deConfigure()
        additionalInfoHandler = null
        additionalInfoRoot.removeAllViews()
        snapshot?.setImageDrawable(null)
        scrubView?.setImageDrawable(null)
    }

    fun activate() {
        // NO_ACCESS is kept: activate does nothing until another path changes the state.
        if (state == StreamViewState.NO_ACCESS) {
            AxisLog.v("No Access: $streamInfoName")
            return
        }
        AxisLog.v("Activate: $streamInfoName")
        updateState(StreamViewState.PENDING)
        streamViewResource?.activate()
        start()
    }

    /**
     * The retry countdown is stopped first so its callback cannot restart the stream being
     * stopped.
     */
    fun deactivate() {
        AxisLog.v("Deactivate: $streamInfoName")
        retryProgressBar.stopTimer()
        stop()
        streamViewResource?.deactivate()
        streamViewResource?.cancelRequests()
        updateState(StreamViewState.PENDING)
    }

    /**
     * Playback tiles do not request snapshots; they rely on scrub frames instead.
     */
    fun start() {
        startStream()
        if (!hasStreamType(StreamViewStreamType.PLAYBACK)) {
            requestSnapshot()
        }
    }

    fun stop() {
        removeCallbacks(quickRetryRunnable)
        // Unconfigured tiles and the NONE type have no stream to stop.
        if (streamViewResource == null || hasStreamType(StreamViewStreamType.NONE)) {
            return
        }
        // The last frame is captured while the player is still PLAYING, before resetState and
        // stopStreamAsync.
        if (hasFeature(StreamViewFeature.CAPTURE_SNAPSHOT_FROM_VIDEOPLAYER) && videoPlayer.getState() == VideoPlayerState.PLAYING) {
            val bitmap = videoView.takeSnapshotFromLastFrame()
            if (bitmap != null) {
                streamViewResource?.capturedSnapshot(bitmap)
            }
        }
        resetState()
        AxisLog.d("$streamInfoName: Stopping stream")
        videoPlayer.stopStreamAsync()
    }

    fun pausePlayback() {
        // Pausing during PREPARING or SWITCHING is skipped, because player pauses in those states
        // are part of preparation.
        if (videoPlayer.getState() == VideoPlayerState.PLAYING && state !== StreamViewState.PREPARING && state !== StreamViewState.SWITCHING) {
            AxisLog.d("$streamInfoName: Pausing")
            videoPlayer.pauseStream()
        }
    }

    /**
     * Resumes a paused clip once the master time reaches the player's position, or checks whether
     * an enqueued clip should take over.
     */
    fun updatePlaybackMasterTime(time: Long) {
        this.time = time
        // Check if it is time to play the paused video.
        if (((state === StreamViewState.NO_RECORDING || state === StreamViewState.PAUSED) && videoPlayer.getState() === VideoPlayerState.PAUSED)
            && isItTimeToPlay(time)) {
            AxisLog.d("$streamInfoName: Resuming")
            videoPlayer.resumeStream()
        } else if (state === StreamViewState.PLAYING && videoPlayer.getState() === VideoPlayerState.PLAYING ||
                streamViewPlaybackStateMachine?.enqueuedRequest != null) {
            timeToSwitch(time)
        }
    }

    fun getSnapshotImageView(createNewSnapshot: Boolean): ImageView? {
        // A fresh frame is grabbed only from a playing stream; otherwise the existing snapshot
        // view is returned.
        if (createNewSnapshot && hasStreamSupport() && videoPlayer.getState() == VideoPlayerState.PLAYING) {
            snapshot?.setImageBitmap(videoView.takeSnapshotFromLastFrame())
        }
        return snapshot
    }

    /**
     * Copies both nullable fields into locals so the null checks hold for the call.
     */
    fun requestScrubFrame(timeStamp: Long) {
        val scrubViewObject = scrubView
        val streamViewResourceObject = streamViewResource
        when {
            scrubViewObject == null -> AxisLog.w("$streamInfoName No scrubbing ImageView to render on!")
            streamViewResourceObject == null -> AxisLog.w("$streamInfoName No scrubbing ImageView to render on!")
            else -> streamViewResourceObject.requestScrubFrame(timeStamp, scrubViewObject)
        }
    }

    // Makes the center event the previous jumpable event once playback has moved past its start.
    private fun setCenterAsPreviousIfNeeded(): Boolean {
        // Returns false when there is no event set or the center event has no start time.
        val streamViewPlaybackEvents = streamViewPlaybackEvents ?: return false
        val centerEventStartTime = streamViewPlaybackEvents.centerTimeEvent.eventOriginalStartTimeMillis ?: return false
        val previousStartTime = streamViewPlaybackEvents.previousJumpableEvent.eventOriginalStartTimeMillis

        // Without a previous event, the center becomes the previous one once playback is past its start.
        if (previousStartTime == null &&
                playbackStartTime > centerEventStartTime + EVENT_START_TIME_MARGIN_MILLIS) {
            AxisLog.v("$streamInfoName: No previous event found. Setting center as previous.")

            // Writes into the state machine's current event set, which is the same object the
            // getter above returns.
            streamViewPlaybackStateMachine?.streamViewPlaybackEvents?.run {
                previousJumpableEvent = streamViewPlaybackEvents.centerTimeEvent
            }
            return true
        }

        // Example: previous at 30_000, center at 60_000 and playback at 63_000 promotes the
        // center; a center at 20_000 that is earlier than the previous, or one equal to it, leaves
        // things as they are.
        if (previousStartTime == null ||
            streamViewPlaybackEvents.centerTimeEvent == streamViewPlaybackEvents.previousJumpableEvent ||
            playbackStartTime <= centerEventStartTime + EVENT_START_TIME_MARGIN_MILLIS ||
            centerEventStartTime < previousStartTime) {
            return false
        }

        AxisLog.v("$streamInfoName: Center start is later than previous. Setting center as previous.")
        streamViewPlaybackStateMachine?.streamViewPlaybackEvents?.run {
            previousJumpableEvent = streamViewPlaybackEvents.centerTimeEvent
        }
        return true
    }

    private val quickRetryRunnable = Runnable {
        AxisLog.v("Quick retry #$quickRetries")
        onTimeToRetry()
    }

    private fun retry() {
        AxisLog.d("Retry")

        // Example: three failures post three quick retries; the fourth goes to ERROR for playback
        // or to the RETRYING countdown for live.
        if (useQuickRetry && quickRetries < MAX_QUICK_RETRIES) {
            quickRetries++
            if (hasStreamType(StreamViewStreamType.PLAYBACK)) {
                // A playback quick retry shows RETRYING, clears the start time and resets the
                // state machine; a live quick retry keeps the current state.
                updateState(StreamViewState.RETRYING)
                playbackStartTime = Long.MAX_VALUE
                streamViewPlaybackStateMachine?.resetStateMachine(videoPlayer.state)
            }
            // Posted on the view's handler, so the retry runs on the main thread after the delay.
            postDelayed(quickRetryRunnable, QUICK_RETRY_DELAY_MS)
        } else {
            // Playback gives up with ERROR; live shows RETRYING, whose UI refresh starts the
            // countdown that ends in onTimeToRetry.
            if (hasStreamType(StreamViewStreamType.PLAYBACK)) {
                AxisLog.d("$streamInfoName: We have no more retries left, set me to ready instead :(")
                updateState(StreamViewState.ERROR)
            } else {
                AxisLog.d("Retrying")
                updateState(StreamViewState.RETRYING)
            }
        }
    }

    private fun updateAdditionalInfo() {
        // Clears old views first so repeated updates do not stack content.
        additionalInfoRoot.removeAllViews()
        additionalInfoHandler?.putViewInto(additionalInfoRoot)
    }

    private fun resetState() {
        AxisLog.d("$streamInfoName: Resetting state")
        // Playback returns to the scrub placeholder and clears the displayed frame.
        if (hasStreamType(StreamViewStreamType.PLAYBACK)) {
            updateState(StreamViewState.SCRUBBING_PLACEHOLDER)
            videoPlayer.clearFrame()
        }
        streamViewResource?.cancelRequests()
        videoPlayer.clearQueue()
        // Clearing time and quickRetries gives the next start a full set of quick retries.
        time = 0
        quickRetries = 0
        streamViewPlaybackStateMachine?.resetStateMachine(videoPlayer.state)
    }

    private fun handleError(error: VideoPlayerError): Boolean {
        // Returns true only when the error led to a restart; false sends onError into retry.
        if (!hasFeature(StreamViewFeature.ERROR_HANDLING)) {
            return false
        }
        val action = streamViewResource?.getStreamViewAction(error)
        if (action != StreamViewAction.RESTART) {
            return false
        }
        return if (hasStreamType(StreamViewStreamType.LIVE)) {
            updateState(StreamViewState.PENDING)
            startStream()
            true
        } else {
            false
        }
    }

    private fun startStream() {
        // Prevents a second request while one is already starting or playing.
        if (state === StreamViewState.STARTING || state === StreamViewState.PLAYING) {
            return
        }
        if (streamViewResource == null || hasStreamType(StreamViewStreamType.NONE)) {
            return
        }
        AxisLog.d("$streamInfoName: Starting stream")
        // Only live starts time the loading phase, which onStateChanged stops on PLAYING.
        if (hasStreamType(StreamViewStreamType.LIVE)) {
            streamMeasurement?.startMeasure(StreamMeasurement.MeasureType.STREAM_LOADING_TIME)
        }
        // STARTING is set before the request so onStreamRequestSuccess accepts the answer.
        updateState(StreamViewState.STARTING)
        streamViewResource?.getStreamRequest(this)
    }

    private fun requestSnapshot() {
        if (streamViewResource == null || !hasFeature(StreamViewFeature.SNAPSHOT)) {
            return
        }
        // Live dims the snapshot behind the stream using the configured alpha; other types show
        // SNAPSHOT_PLACEHOLDER until the image arrives.
        if (hasStreamType(StreamViewStreamType.LIVE)) {
            streamViewColors?.let { streamViewColors ->
                snapshot?.alpha = streamViewColors.snapshotAlpha
            }
        } else {
            updateState(StreamViewState.SNAPSHOT_PLACEHOLDER)
        }
        // Deferred to the message queue; the snapshot view is read when the runnable runs, and a
        // missing view skips the request.
        post {
            val snapshotObject = snapshot
            if (snapshotObject != null) {
                streamViewResource?.requestSnapshot(snapshotObject, this@StreamView)
            }
        }
    }

    /**
     * False when unconfigured or when the config has no feature set.
     */
    private fun hasFeature(streamViewFeature: StreamViewFeature): Boolean {
        return streamViewResource?.streamViewConfig?.features?.contains(streamViewFeature) ?: false
    }

    /**
     * False for every type while unconfigured, including NONE.
     */
    private fun hasStreamType(streamViewStreamType: StreamViewStreamType): Boolean {
        val type: StreamViewStreamType? = streamViewResource?.streamViewConfig?.streamViewStreamType
        return type == streamViewStreamType
    }

    /**
     * True only for LIVE and PLAYBACK; snapshot-only and NONE configurations count as unsupported.
     */
    private fun hasStreamSupport(): Boolean {
        val supportedList = listOf(StreamViewStreamType.LIVE, StreamViewStreamType.PLAYBACK)
        val type: StreamViewStreamType? = streamViewResource?.streamViewConfig?.streamViewStreamType
        return type in supportedList
    }

    /**
     * Repeated states are dropped, so nothing is logged, mirrored or scheduled for them.
     */
    private fun updateState(newState: StreamViewState) {
        if (newState === state) {
            return
        }
        StreamViewDebugOverlay.updateState(debugOverlay, newState)
        state = newState
        streamViewPlaybackStateMachine?.streamViewState = newState
        AxisLog.v("$streamInfoName: State changed to: $newState")
        updateVisibility()
    }

    /**
     * Returns VISIBLE only when supported and the current state is listed.
     */
    private fun visibleWhen(isSupported: Boolean, vararg states: StreamViewState): Int {
        if (!isSupported) {
            return View.INVISIBLE
        }
        for (stateToShowFor in states) {
            if (state === stateToShowFor) {
                return View.VISIBLE
            }
        }
        return View.INVISIBLE
    }

    /**
     * Inverse of visibleWhen for listed states, but an unsupported view is INVISIBLE here too, so
     * invisibleWhen with false always hides.
     */
    private fun invisibleWhen(isSupported: Boolean, vararg states: StreamViewState): Int {
        if (!isSupported) {
            return View.INVISIBLE
        }
        for (stateToShowFor in states) {
            if (state === stateToShowFor) {
                return View.INVISIBLE
            }
        }
        return View.VISIBLE
    }

    /**
     * Compares on-screen rectangles built from screen position plus measured size; intersect
     * changes only the local rect1.
     */
    private fun View.doViewsIntersect(view: View): Boolean {
        val rect1Position = IntArray(2)
        this.getLocationOnScreen(rect1Position)
        val rect2Position = IntArray(2)
        view.getLocationOnScreen(rect2Position)

        val rect1 = Rect(rect1Position[0], rect1Position[1], rect1Position[0] + this.measuredWidth, rect1Position[1] + this.measuredHeight)
        val rect2 = Rect(rect2Position[0], rect2Position[1], rect2Position[0] + view.measuredWidth, rect2Position[1] + view.measuredHeight)

        return rect1.intersect(rect2)
    }

    private fun colorStream(streamType: ConnectionInfo.StreamType?) {
        // Name coloring by connection type is a debug aid shown only with
        // CONNECTION_STATUS_DEBUG_ENABLED.
        if (!hasFeature(StreamViewFeature.CONNECTION_STATUS_DEBUG_ENABLED)) {
            return
        }
        when (streamType) {
            ConnectionInfo.StreamType.LOCAL -> nameView.setTextColor(resources.getColor(R.color.axis_blue_4, null))
            ConnectionInfo.StreamType.P2P -> nameView.setTextColor(resources.getColor(R.color.axis_green, null))
            ConnectionInfo.StreamType.TURN -> nameView.setTextColor(resources.getColor(R.color.axis_red, null))
            ConnectionInfo.StreamType.OFFLINE_LOCAL -> nameView.setTextColor(resources.getColor(R.color.offline_local_text, null))
            else -> return
        }
    }

    /**
     * Null unless both a resource and connection info are set.
     */
    private val streamType: ConnectionInfo.StreamType?
        get() = if (streamViewResource != null && connectionInfo != null) {
            connectionInfo!!.getStreamType(streamViewResource!!.viewItemInfo)
        } else null

    /**
     * Switches only once the master time reaches the enqueued clip's start; the player's next
     * PAUSED then moves SWITCHING to PREPARING.
     */
    private fun timeToSwitch(targetTime: Long) {
        streamViewPlaybackStateMachine?.enqueuedRequest?.let {
            if (targetTime >= it.eventStartTimeInMillis) {
                AxisLog.d("$streamInfoName: Switching to enqueued clip with start time: ${LogFormat.millisToString(it.eventStartTimeInMillis)}")
                updateState(StreamViewState.SWITCHING)
            }
        }
    }

    /**
     * Throttles the countdown log to once per second of master time.
     */
    private var lastTimeChecked = 0L
    private fun isItTimeToPlay(time: Long): Boolean {
        if (time - lastTimeChecked > 1_000) {
            AxisLog.d("$streamInfoName: Time to play in: ${videoPlayer.getCurrentTimestampMillis() - time}. We are at: ${LogFormat.millisToString(time)} and we will start at ${LogFormat.millisToString(videoPlayer.getCurrentTimestampMillis())}")
            lastTimeChecked = time
        }
        // Example: player at 45_000 and master at 44_800 keeps waiting; master at 45_000 resumes.
        return videoPlayer.currentTimestampMillis <= time
    }

    private fun updateVisibility() {
        // Later changes only ride on the refresh already scheduled; the runnable reads state when
        // it runs, so short-lived states may never be rendered.
        if (isUiUpdatePending) {
            return
        }
        isUiUpdatePending = true

        mainHandler.removeCallbacks(updateVisibilityRunnable)
        mainHandler.postDelayed(updateVisibilityRunnable, UI_UPDATE_FREQUENCY_MILLIS.toLong())
    }

    private val updateVisibilityRunnable = Runnable {
        // Cleared before rendering so a state change made during rendering can schedule a new
        // refresh.
        isUiUpdatePending = false
        updateUIState(state)
    }

    /**
     * Sets icon and text for the state, then every overlay's visibility from the same state.
     */
    private fun updateUIState(state: StreamViewState) {
        when (state) {
            StreamViewState.RETRYING -> {
                // RETRYING passes no default, so an icon appears only when the resource supplies
                // one, and it is not tinted.
                statusIcon.setImageDrawable(determineDrawable(null, state))
                val extendedErrorMessage = resources.getString(R.string.error_until_retry)
                updateText(extendedErrorMessage)
                // Because of the debounce, a retry attempt is counted and the countdown started
                // only when RETRYING is still the state at refresh time.
                videoStreamCountAnalytics.increaseCurrentStreamStartRetryAttempts()
                retryProgressBar.startRetryTimer(retryTimeMillis)
            }
            StreamViewState.NO_ACCESS -> {
                statusIcon.setImageDrawable(determineErrorDrawable(R.drawable.ic_invalid_credentials, state))
                val extendedErrorMessage = resources.getString(R.string.error_no_access)
                updateText(extendedErrorMessage)
            }
            StreamViewState.NO_RECORDING -> {
                // No recording is informational: no icon, the message goes to infoText, and any
                // countdown is stopped.
                statusIcon.setImageDrawable(null)
                val extendedErrorMessage = resources.getString(R.string.info_no_recording)
                updateText(extendedErrorMessage, false)
                retryProgressBar.stopTimer()
            }
            StreamViewState.ERROR -> {
                statusIcon.setImageDrawable(determineErrorDrawable(R.drawable.ic_error, state))
                val extendedErrorMessage = resources.getString(R.string.error_general)
                updateText(extendedErrorMessage)
                retryProgressBar.stopTimer()
            }
            StreamViewState.UNAUTHORIZED -> {
                statusIcon.setImageDrawable(determineErrorDrawable(R.drawable.ic_invalid_credentials, state))
                val extendedUnauthorizedMessage = resources.getString(R.string.error_invalid_credentials)
                updateText(extendedUnauthorizedMessage)
            }
            StreamViewState.UNSUPPORTED_MEDIA -> {
                statusIcon.setImageDrawable(determineErrorDrawable(R.drawable.ic_warning, state))
                val extendedErrorMessage = resources.getString(R.string.error_unsupported_media)
                updateText(extendedErrorMessage)
            }
            StreamViewState.SCRUBBING_PLACEHOLDER, StreamViewState.SNAPSHOT_PLACEHOLDER -> {
                statusIcon.setImageDrawable(determineErrorDrawable(R.drawable.ic_snapshot_placeholder, state))
                // Placeholders show only the icon, with both texts cleared.
                updateText("")
            }
            StreamViewState.DISABLED -> {
                statusIcon.setImageDrawable(determineErrorDrawable(R.drawable.ic_disabled, state))
                val extendedErrorMessage = resources.getString(R.string.error_camera_disabled)
                updateText(extendedErrorMessage)
            }
            StreamViewState.DISCONNECTED -> {
                statusIcon.setImageDrawable(determineErrorDrawable(R.drawable.ic_disconnected, state))
                val extendedDisconnectedMessage = resources.getString(R.string.error_camera_disconnected)
                updateText(extendedDisconnectedMessage)
            }
            else -> {
                // Playing, paused, pending, starting and other states clear the texts and stop any
                // countdown.
                updateText("")
                retryProgressBar.stopTimer()
            }
        }

        // Statuslayout
        statusLayout.visibility = invisibleWhen(
            true,
            StreamViewState.PLAYING,
            StreamViewState.PAUSED,
            StreamViewState.SWITCHING)

        // Statusicon
        statusIcon.visibility = visibleWhen(
            true,
            StreamViewState.UNAUTHORIZED,
            StreamViewState.DISCONNECTED,
            StreamViewState.DISABLED,
            StreamViewState.UNSUPPORTED_MEDIA,
            StreamViewState.NO_RECORDING,
            StreamViewState.SNAPSHOT_PLACEHOLDER,
            StreamViewState.SCRUBBING_PLACEHOLDER,
            StreamViewState.ERROR
        )

        // Progressbar
        progress.visibility = visibleWhen(
            hasStreamSupport(),
            StreamViewState.STARTING,
            StreamViewState.PENDING,
            StreamViewState.SNAPSHOT_IMAGE,
            StreamViewState.PREPARING
        )

        // Snapshot
        snapshot?.visibility = visibleWhen(
            hasFeature(StreamViewFeature.SNAPSHOT),
            StreamViewState.STARTING,
            StreamViewState.PENDING,
            StreamViewState.SNAPSHOT_IMAGE
        )

        // Scrubview
        scrubView?.visibility = visibleWhen(
            hasStreamType(StreamViewStreamType.PLAYBACK),
            StreamViewState.PREPARING,
            StreamViewState.STARTING,
            StreamViewState.PENDING,
            StreamViewState.SCRUBBING_PLACEHOLDER
        )

        // Retry layout
        retryProgressBar.visibility =
            visibleWhen(
                hasStreamType(
                    StreamViewStreamType.LIVE),
                    StreamViewState.RETRYING
            )

        // The live badge shows only on a playing live stream when showStreamIndicator was set in
        // init.
        liveStreamIndicator.visibility = visibleWhen(
            hasStreamType(StreamViewStreamType.LIVE) && showStreamIndicator, StreamViewState.PLAYING
        )

        // The loading badge is the complement: visible in every non-PLAYING state for live with
        // indicators on, and hidden when unsupported.
        liveLoadingIndicator.visibility = invisibleWhen(
            hasStreamType(StreamViewStreamType.LIVE) && showStreamIndicator, StreamViewState.PLAYING
        )
    }

    /**
     * The two text views are exclusive; setting one always clears the other.
     */
    private fun updateText(text: String, isStatusText: Boolean = true) {
        if (isStatusText) {
            statusText.text = text
            infoText.text = ""
        } else {
            statusText.text = ""
            infoText.text = text
        }
    }

    /**
     * A resource-supplied icon overrides the default; a null default with no override yields no
     * drawable.
     */
    private fun determineDrawable(defaultDrawableResource: Int?, state: StreamViewState): Drawable? {
        val resource = streamViewResource?.getDrawableResourceFor(state) ?: defaultDrawableResource
        return resource?.let {
            ResourcesCompat.getDrawable(resources, it, null)
        }
    }

    /**
     * Same lookup as determineDrawable, and the result is tinted with the error text color when
     * colors are known.
     */
    private fun determineErrorDrawable(defaultDrawableResource: Int, state: StreamViewState): Drawable? {
        val resource = streamViewResource?.getDrawableResourceFor(state) ?: defaultDrawableResource
        return ResourcesCompat.getDrawable(resources, resource, null)
                ?.also { drawable ->
                    streamViewColors?.let { DrawableCompat.setTint(drawable, it.itemErrorTextColor) }
                }
    }
}
