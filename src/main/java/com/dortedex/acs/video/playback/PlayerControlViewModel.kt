/*
 * Drives recorded-video playback for one camera by linking a timeline view, an event provider, a
 * video player and the stream request models, and keeps the bottom-menu play, pause and jump
 * buttons in step with them. setActive registers every listener and finds the menu items, and
 * cleanup removes them; most callbacks return early until setActive has stored the timeline and
 * event provider. A stream is requested when the player calls requestStreamListener, when the
 * current event changes, or when a frame step backwards needs one. Each successful request is
 * handed to the player, and while it plays the next event's request is fetched and queued behind
 * it. Button refreshes are throttled through a main-looper handler, and the chosen playback speed
 * lives in the companion object, so every instance shares it.
 */
package com.dortedex.acs.video.playback

import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.PlaybackQuality
import com.dortedex.acs.acsapi.lowestPlaybackQualitySupportedIn
import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.acs.video.ErrorDialogHandler
import com.dortedex.acs.video.StreamRequestModel
import com.dortedex.acs.video.StreamRequestModel.StreamRequestModelListener
import com.dortedex.acs.video.playback.PlaybackSpeedMenu.PlaybackSpeed
import com.dortedex.acs.video.playback.PlaybackSpeedMenu.PlaybackSpeedListener
import com.dortedex.acs.video.playback.timeline.CurrentEventModel
import com.dortedex.acs.video.playback.timeline.FetchTimebox
import com.dortedex.lib.data.Version
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayer.StreamStopReason
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.EventProvider
import com.dortedex.lib.timeline.TimelineView
import com.dortedex.lib.timeline.listeners.TimeChangedListener
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the player controls for a camera. Manages timeline events,
 * triggers stream requests for the [VideoPlayer] and
 * enables/disables the player controls.
 * Call [setActive] when you want to use the ViewModel
 * and [cleanup] after you are done.
 */
class PlayerControlViewModel(private val system: SystemInfo, private val camera: Camera, private val fetchTimeboxFromServer: FetchTimebox, private val videoPlayer: VideoPlayer, private val errorDialogHandler: ErrorDialogHandler, private val streamRequestModel: StreamRequestModel, private val remoteAccessErrorModel: RemoteAccessErrorModel) {
  /**
   * Main-thread handler whose only job is to post the throttled button refresh.
   */
  private val handler = Handler(Looper.getMainLooper())
  private var eventProvider: EventProvider? = null
  private var timeline: TimelineView? = null
  private var playButton: MenuItem? = null
  private var pauseButton: MenuItem? = null
  private var jumpToNextEventButton: MenuItem? = null
  private var jumpToPreviousEventButton: MenuItem? = null
  private var playbackSpeedMenuAnchorListener: PlaybackSpeedMenuAnchorListener? = null

  /**
   * Decides whether a reported event change can be ignored; it is updated only when the change is
   * acted on.
   */
  private val currentEventModel = CurrentEventModel()
  /**
   * Last state seen by the state listener, kept so a STARTING to PLAYING or PAUSED transition can
   * be detected for load-time analytics.
   */
  private var latestVideoPlayerState = VideoPlayerState.STOPPED

  /**
   * True from the moment updateVisibility posts a refresh until the runnable runs, so bursts of
   * calls collapse into one refresh.
   */
  private var isUiUpdatePending = false
  /**
   * The user's intent to play, which is separate from the player's actual state; it decides
   * whether play or pause is shown and whether an event change resumes playback.
   */
  private var inPlayingState = false
  /**
   * Set by jumpToEvent and cleared on the event change, when the timeline stops, or when its
   * animation ends; while set, further jumps are ignored.
   */
  private var isJumping = false
  /**
   * While set, getTargetTime starts the stream at the event start and animateCenterTime snaps back
   * to it, and onStreamRequested does not skip ahead to the next event.
   */
  private var isJumpingBack = false
  private var lastJumpPlaylistUpdateTimestamp: Long = 0
  /**
   * Cleared whenever a new stream or a pause begins, so that the next frame re-anchors the
   * timeline; firstFrameTimestamp is that frame's time and the base for the synchronized
   * animation.
   */
  private var haveSyncedFirstFrame = false
  private var firstFrameTimestamp: Long = 0
  private var isPreviousNextButtonsHidden = false
  private var isPausedBeforeSlowMotion = false

  private val streamRequestListener = object : StreamRequestModelListener {
    override fun onStreamRequestStarted() {}
    override fun onStreamRequestSuccessful(streamRequest: StreamRequest) {
      // A result that arrives while the user is dragging the timeline is dropped, because it would
      // start at a stale position.
      val timeline = timeline ?: return
      if (timeline.isUserInteractionOngoing()) {
        return
      }
      // Wall-clock time of the requested frame (event start plus offset), used only in the log
      // line.
      val streamTime = Date(streamRequest.eventStartTimeInMillis + streamRequest.targetTimeInMillis)
      val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
      // Both branches start the same stream; inPlayingState only tells a play apart from a sneak
      // start in the log.
      if (inPlayingState) {
        AxisLog.i("Play recording at " + timeFormat.format(streamTime) + " for camera: " + camera.name)
      } else {
        AxisLog.i("Sneak start recording at " + timeFormat.format(streamTime) + " for camera: " + camera.name)
      }
      videoPlayer.startStreamAsync(streamRequest)
    }

    override fun onStreamRequestFailed(errorData: ErrorData) {
      // Cancels pending requests and stops the stream, then leaves the error to
      // remoteAccessErrorModel, which reports back through onErrorRetrieved.
      pause()
      remoteAccessErrorModel.decideError(system, errorData)
    }

    override fun onStreamRequestCancelled() {}

    // Result of loadNextClip: queued behind the current stream so playback can move on to the next
    // event.
    override fun onNextStreamRequestSuccessful(streamRequest: StreamRequest) {
      AxisLog.v("Next event in line retrieved")
      videoPlayer.enqueueStreamRequest(streamRequest)
    }
  }

  private val remoteAccessErrorListener = object : RemoteAccessErrorModel.RemoteAccessErrorListener {
    override fun onGetSubscriptionStarted() {}
    override fun onGetSubscriptionCancelled() {}
    override fun onErrorRetrieved(system: SystemInfo, errorData: ErrorData) {
      AnalyticsPlayback.logStreamError(errorData)
      // The dialog is posted to the main dispatcher, while stop() runs at once on the calling
      // thread without waiting for it.
      CoroutineScope(Dispatchers.Main).launch {
        errorDialogHandler.showError(errorData)
      }
      stop()
    }
  }

  private val requestStreamListener = object : VideoPlayer.RequestStreamListener {
    override fun onStreamRequested() {
      val eventProvider = eventProvider ?: return
      val currentEvent = eventProvider.getCurrentEvent()
      // With no current event there is nothing to play, so the play intent is cleared and no
      // request is made.
      if (currentEvent == null) {
        inPlayingState = false
        return
      }
      val timeline = timeline ?: return
      if (timeline.isUserInteractionOngoing()) {
        return
      }
      inPlayingState = true
      updateVisibility()
      // Near the end of the clip, the timeline is pushed 1 ms past the event end and the next
      // event is requested; the provider's change callback then starts it. Example: centerTime
      // 9,900 and endTimeMillis 10,000 give 100, so the center becomes 10,001.
      if (eventProvider.isCloseToEndOfEvent() && !isJumpingBack) {
        //  Move to the start of the next event clip
        val centerTime = timeline.centerTime
        val timeToEndOfClip = currentEvent.endTimeMillis - centerTime
        if (timeToEndOfClip > 0) {
          timeline.centerTime = centerTime + timeToEndOfClip + 1
        }
        eventProvider.findNextEventAsync()
      } else {
        // Request a new stream
        haveSyncedFirstFrame = false
        animateCenterTime(currentEvent)
        StreamLoadAnalyticsModel.startMeasuringStreamLoadTime(currentEvent)
        streamRequestModel.getPlaybackRequestAsync(getTargetTime(currentEvent), currentEvent, camera, preferredPlaybackQualitySupportedIn(system.apiVersion), false)
      }
    }

    // Forces a sneak start at the current timeline position; targetTimeMillis is not used.
    override fun onFrameStepBackwardsStreamRequested(targetTimeMillis: Long) {
      AxisLog.d("Sneak starting new stream for backward frame step")
      sneakStart(true)
    }
  }

  private val timelineTimeChangedListener = object : TimeChangedListener {
    override fun onEndTimeReached() {
      stop()
    }

    override fun onTimeChanged(time: Long) {
      super.onTimeChanged(time)
    }

    override fun onTimelineAnimationStopped() {
      // The end of a jump animation clears both flags, so a new jump is accepted.
      isJumping = false
      isJumpingBack = false
    }
  }

  private val eventProviderListener = object : EventProvider.EventProviderListener {

    override fun onCurrentEventChanged(newEvent: EventDb?) {
      val timeline = timeline ?: return
      val changeTime = timeline.centerTime
      // When shouldPlayEvent returns true, the change is not acted on and the model is left as it
      // is; only a pending jump is finished by animating to the event start.
      if (currentEventModel.shouldPlayEvent(newEvent, changeTime)) {
        if (isJumping) {
          newEvent?.let { animateCenterTime(it) }
          isJumping = false
        }
        return
      }
      // The model is updated before an action is chosen. Playing resumes the stream. A jump while
      // not playing stops the old stream, moves to the event start and forces a sneak start. With
      // no jump, the player stops and sneak-starts only if the center is inside the event. A null
      // event during a jump only clears isJumping.
      currentEventModel.updateWith(newEvent, changeTime)
      if (inPlayingState && newEvent != null) {
        // State is playing and currentEvent was set
        play()
      } else if (isJumping && newEvent != null) {
        // State is not playing but there was a jump event
        stop() // Stop the previous stream
        animateCenterTime(newEvent)
        currentEventModel.updateWith(newEvent, newEvent.startTimeMillis)
        sneakStart(true)
      } else if (!isJumping) {
        // State is paused or stopped and there was no jump
        stop()
        sneakStart(false)
      }
      // Reached on every path past the early return, so any jump is considered finished here.
      isJumping = false
    }

    override fun onJumpPlaylistUpdated() {
      val updatePlaylistTimeMillis = System.currentTimeMillis()
      // While PLAYING, the buttons refresh at most once per 750 ms; in any other state they
      // refresh every time. Example: a last refresh at 1,000 and a call at 1,500 is 500 ms apart,
      // so the call is skipped while playing.
      if (updatePlaylistTimeMillis - lastJumpPlaylistUpdateTimestamp > PLAYLIST_UPDATE_FREQUENCY_MILLIS || videoPlayer.state !== VideoPlayerState.PLAYING) {
        updateVisibility()
        lastJumpPlaylistUpdateTimestamp = updatePlaylistTimeMillis
      }
    }

    override fun onJumpPlaylistLoadingChanged() {
      updateVisibility()
    }

    override fun onEventsToExportUpdated() {}
    override fun onScrubEventChanged(currentScrubEvent: EventDb?) {}
  }

  private val videoPlayerErrorListener = VideoPlayer.ErrorListener { error ->
    val eventProvider = eventProvider
    // An error close to the end of an event is treated as the clip ending, so playback moves to
    // the next event with no error shown and no speed reset.
    if (eventProvider != null && eventProvider.isCloseToEndOfEvent()) {
      // Close to the end of the event, request the next event.
      eventProvider.findNextEventAsync()
      return@ErrorListener
    }
    when (error) {
      // Unsupported media is shown directly; any other error goes through remoteAccessErrorModel,
      // which may reach onErrorRetrieved and stop playback.
      VideoPlayerError.UNSUPPORTED_MEDIA -> {
        val errorData = ErrorData(ErrorData.ErrorType.UNSUPPORTED_MEDIA)
        errorDialogHandler.showError(errorData.getUiMessageId())
        AnalyticsPlayback.logStreamError(errorData)
      }
      else -> remoteAccessErrorModel.decideError(system, ErrorData(ErrorData.ErrorType.VIDEO_CONNECTION_LOST))
    }
    // Reset to the selected playback speed.
    restorePlaybackSpeed()
    pause()
  }

  private val videoPlayerStateChangedListener = VideoPlayer.StateChangedListener { newState ->
    val eventProvider = eventProvider ?: return@StateChangedListener
    val oldState = latestVideoPlayerState
    latestVideoPlayerState = newState
    if (oldState === VideoPlayerState.STARTING && (newState === VideoPlayerState.PLAYING || newState === VideoPlayerState.PAUSED)) {
      StreamLoadAnalyticsModel.logSuccessfulStart(eventProvider.getCurrentEvent())
    }
    when (newState) {
      // Entering PLAYING prefetches the request for the following event.
      VideoPlayerState.PLAYING -> loadNextClip()
      VideoPlayerState.PAUSED -> {
        inPlayingState = false
        haveSyncedFirstFrame = false
      }
      VideoPlayerState.STOPPED -> {
        // Only a stream that ended on its own moves on. If the player is not near the event end,
        // no forward jump exists and an event is current, the timeline is first aligned to where
        // the stream stopped; then the next event is requested.
        if (videoPlayer.streamStopReason === StreamStopReason.END_REACHED) {
          timeline?.stopPlayAnimation()
          if (!eventProvider.isCloseToEndOfEvent() && !eventProvider.forwardJumpEventExists() && eventProvider.getCurrentEvent() != null) {
            // Move the timeline to where the stream ended
            timeline?.centerTime = videoPlayer.currentTimestampMillis
          }
          eventProvider.findNextEventAsync()
        }
        AnalyticsPlayback.logFrameSteps()
        restorePlaybackSpeed()
      }
      VideoPlayerState.STARTING, VideoPlayerState.STOPPING -> {}
    }
    // Every state change schedules a button refresh.
    updateVisibility()
  }

  private val videoPlayerTimeChangedListener = VideoPlayer.TimeChangedListener {
    val timeline = timeline ?: return@TimeChangedListener
    val eventProvider = eventProvider
    val currentEvent = eventProvider?.getCurrentEvent()
    if (currentEvent == null || timeline.isUserInteractionOngoing()) {
      return@TimeChangedListener
    }
    if (videoPlayer.state === VideoPlayerState.PLAYING || videoPlayer.state === VideoPlayerState.PAUSED) {
      // The first frame after a start or pause snaps the timeline to its timestamp and becomes the
      // base for the animation.
      if (!haveSyncedFirstFrame) {
        haveSyncedFirstFrame = true
        firstFrameTimestamp = videoPlayer.currentTimestampMillis
        timeline.centerTime = firstFrameTimestamp
      }
      // While playing, the timeline animates by the time elapsed since the first frame; for
      // example, a first frame at 5,000 and a current frame at 5,400 give 400. While paused, the
      // center follows each frame, and the flag is reset so the next playback re-anchors.
      if (videoPlayer.state === VideoPlayerState.PLAYING) {
        timeline.setCenterTimeSyncronizedAnimation(videoPlayer.currentTimestampMillis - firstFrameTimestamp)
      } else {
        timeline.centerTime = videoPlayer.currentTimestampMillis
        haveSyncedFirstFrame = false
      }
    }
  }

  /**
   * Play and pause visibility depend on inPlayingState, not on the player's state, so exactly one
   * of the two is visible.
   */
  val isPlayButtonVisible: Boolean
    get() {
      return !inPlayingState
    }

  val isPlayButtonEnabled: Boolean
    get() {
      // Enabled only with a current event and a timeline that is neither at its end time nor being
      // dragged.
      return eventProvider?.getCurrentEvent() != null && timeline != null && timeline?.isAtEndTime() != true && timeline?.isUserInteractionOngoing() != true
    }

  val isPauseButtonVisible: Boolean
    get() {
      return inPlayingState
    }

  val isPauseButtonEnabled: Boolean
    get() {
      return timeline != null && timeline?.isUserInteractionOngoing() != true
    }

  val isJumpToNextEventButtonEnabled: Boolean
    get() {
      // Enabled only when a forward target exists, no drag is under way and the forward playlist
      // has finished loading; the previous button mirrors this backwards.
      return eventProvider?.forwardJumpEventExists() == true && timeline != null && timeline?.isUserInteractionOngoing() != true && eventProvider?.isForwardPlaylistLoading() != true
    }

  val isJumpToPreviousEventButtonEnabled: Boolean
    get() {
      return eventProvider?.backwardJumpEventExists() == true && timeline != null && timeline?.isUserInteractionOngoing() != true && eventProvider?.isBackwardPlaylistLoading() != true
    }

  private val updateVisibilityRunnable = Runnable {
    // The flag is cleared first, so that an updateVisibility call made during this refresh can
    // schedule another one.
    isUiUpdatePending = false
    if (playButton != null) {
      updatePlayVisibility()
    }
    if (pauseButton != null) {
      updatePauseVisibility()
    }
    if (jumpToNextEventButton != null) {
      updateJumpToNextVisibility()
    }
    if (jumpToPreviousEventButton != null) {
      updateJumpToPreviousVisibility()
    }
    notifyPossibleAnchorChange()
  }

  val timelineUserInteractionListener: TimelineUserInteractionListener = object : TimelineUserInteractionListener {
    // Any touch on the timeline cancels a backward jump and stops the stream; inPlayingState is
    // left as it was.
    override fun onUserInteractionStarted() {
      isJumpingBack = false
      pause()
    }

    override fun onTimelineStopped() {
      isJumping = false
      isJumpingBack = false
    }

    override fun onTimelineZoomed() {
      AnalyticsPlayback.logTimelineZoom()
    }

    override fun onTimelineScrolled(scrollDistance: Int) {
      AnalyticsPlayback.logTimelineScroll(scrollDistance)
    }

    override fun onTimelineClick(eventStart: Long, eventEnd: Long) {}
  }

  val playbackSpeedListener: PlaybackSpeedListener = object : PlaybackSpeedListener {
    override fun onPlaybackSpeedChanged(selectedPlaybackSpeed: PlaybackSpeed) {
      AxisLog.d("Playback speed changed from $playbackSpeed to ${selectedPlaybackSpeed.speed}")
      // The choice is stored as both the current and the selected speed, so restorePlaybackSpeed
      // and the end of slow motion return to it.
      playbackSpeed = selectedPlaybackSpeed
      playbackSpeedSelected = playbackSpeed
      applyPlaybackSpeed()
      updateSpeedIndicator()

      AnalyticsPlayback.logPlaybackSpeedChanged(selectedPlaybackSpeed.speedTitle)
    }
  }

  /**
   * Sets up subscriptions to the player, timeline and event
   * provider and looks up the control buttons in [bottomMenu].
   */
  fun setActive(bottomMenu: Menu, timeline: TimelineView, eventProvider: EventProvider, shouldSetToMinimal: Boolean, playbackSpeedMenuAnchorListener: PlaybackSpeedMenuAnchorListener?) {
    streamRequestModel.addStreamRequestModelListener(streamRequestListener)
    remoteAccessErrorModel.addListener(remoteAccessErrorListener)
    videoPlayer.addStateChangedListener(videoPlayerStateChangedListener)
    videoPlayer.addTimeChangedListener(videoPlayerTimeChangedListener)
    videoPlayer.addErrorListener(videoPlayerErrorListener)
    videoPlayer.setRequestStreamListener(requestStreamListener)
    this.eventProvider = eventProvider
    eventProvider.addEventProviderListener(eventProviderListener)
    this.timeline = timeline
    timeline.addTimelineUserInteractionListener(timelineUserInteractionListener)
    timeline.addTimeChangedListener(timelineTimeChangedListener)
    timeline.addTimeboxResource(fetchTimeboxFromServer)
    this.playbackSpeedMenuAnchorListener = playbackSpeedMenuAnchorListener
    isPreviousNextButtonsHidden = shouldSetToMinimal
    playButton = bottomMenu.findItem(R.id.video_play_action_button)
    pauseButton = bottomMenu.findItem(R.id.video_pause_action_button)
    jumpToNextEventButton = bottomMenu.findItem(R.id.video_jump_to_next)
    jumpToPreviousEventButton = bottomMenu.findItem(R.id.video_jump_to_previous)
    restorePlaybackSpeed()
  }

  /**
   * Sets the intent and resumes the player only; the stream requests in this class come from
   * requestStreamListener, sneakStart and loadNextClip.
   */
  fun play() {
    inPlayingState = true
    videoPlayer.resumeStream()
  }

  /**
   * Unlike pausePressed, this stops the stream instead of pausing it, and it keeps the timeline
   * where it is.
   */
  fun stop() {
    inPlayingState = false
    pause()
  }

  /**
   * While playing, a stop and replay restarts with the new quality. Otherwise a forced sneak start
   * is made only when the provider has a scrub event.
   */
  fun onPreferredQualityChanged() {
    // reset playback / sneak start with new preferred quality
    if (inPlayingState) {
      stop()
      play()
    } else {
      val eventProvider: EventProvider = this.eventProvider ?: return
      eventProvider.currentScrubEvent ?: return
      sneakStart(true)
    }
  }

  /**
   * Cleans up the event provider.
   */
  fun cleanupEventProvider() {
    eventProvider?.cleanup()
  }

  /**
   * Ignored while a jump is in progress. The stream is stopped first, so a jump also works during
   * playback. isJumpingBack makes the next target time the event start.
   */
  fun jumpToEvent(jumpType: JumpType) {
    val eventProvider = eventProvider ?: return
    AxisLog.i("Jump to ${jumpType.toString().lowercase()} event")
    if (isJumping) {
      return
    }
    isJumping = true
    pause() // Allows for jump while playing.
    timeline?.stopPlayAnimation()
    when (jumpType) {
      JumpType.NEXT -> {
        isJumpingBack = false
        eventProvider.jumpToNextEvent()
        AnalyticsPlayback.logJumpToNextEvent()
      }
      JumpType.PREVIOUS -> {
        isJumpingBack = true
        eventProvider.jumpToPreviousEvent()
        AnalyticsPlayback.logJumpToPreviousEvent()
      }
    }
  }

  fun frameStep(frameStepType: FrameStepType) {
    if (frameStepType === FrameStepType.NEXT) {
      AxisLog.d("Go to next frame")
      videoPlayer.nextFrame()
      AnalyticsPlayback.incrementFrameStepForwardCount()
    } else {
      AxisLog.d("Go to previous frame")
      videoPlayer.previousFrame()
      AnalyticsPlayback.incrementFrameStepBackwardCount()
    }
  }

  /**
   * If the player is not PLAYING when slow motion is enabled, playback starts and is paused again
   * when slow motion is turned off. playbackSpeedSelected is never changed here, so turning slow
   * motion off restores the user's choice.
   */
  fun slowMotion(isEnabled: Boolean) {
    if (isEnabled) {
      if (videoPlayer.state !== VideoPlayerState.PLAYING) {
        play()
        isPausedBeforeSlowMotion = true
      }
      playbackSpeed = SLOW_MOTION_SPEED
    } else {
      if (isPausedBeforeSlowMotion) {
        pausePressed()
      }
      isPausedBeforeSlowMotion = false
      playbackSpeed = playbackSpeedSelected
    }
    applyPlaybackSpeed()
    updateSpeedIndicator()
  }

  /**
   * Listeners are removed before setPreviousNextButtonsHidden(false) stops playback. The menu
   * items are cleared last, so a refresh that is still queued changes no button.
   */
  fun cleanup() {
    timeline?.removeTimelineUserInteractionListener(timelineUserInteractionListener)
    timeline?.removeTimeChangedListener(timelineTimeChangedListener)
    videoPlayer.removeStateChangedListener(videoPlayerStateChangedListener)
    videoPlayer.removeTimeChangedListener(videoPlayerTimeChangedListener)
    videoPlayer.removeErrorListener(videoPlayerErrorListener)
    eventProvider?.removeEventProviderListener(eventProviderListener)
    eventProvider?.cleanup()
    remoteAccessErrorModel.removeListener(remoteAccessErrorListener)
    streamRequestModel.removeStreamRequestModelListener(streamRequestListener)
    setPreviousNextButtonsHidden(false)
    playButton = null
    pauseButton = null
    jumpToNextEventButton = null
    jumpToPreviousEventButton = null
    playbackSpeedMenuAnchorListener = null
  }

  /**
   * When set, the previous/next buttons are hidden. Also stops playback.
   */
  fun setPreviousNextButtonsHidden(isPreviousNextButtonsHidden: Boolean) {
    this.isPreviousNextButtonsHidden = isPreviousNextButtonsHidden
    stop()
  }

  /**
   * Updates the control buttons immediately.
   */
  fun syncedUpdateVisibility() {
    if (playButton != null) {
      updatePlayVisibility()
    }
    if (pauseButton != null) {
      updatePauseVisibility()
    }
    if (jumpToNextEventButton != null) {
      updateJumpToNextVisibility()
    }
    if (jumpToPreviousEventButton != null) {
      updateJumpToPreviousVisibility()
    }
    notifyPossibleAnchorChange()
  }

  /**
   * For external use when pause button is pressed.
   * Pauses the recording and doesn't allow player to
   * continue to next event (stops playing).
   */
  fun pausePressed() {
    AxisLog.i("Pause playing recording")
    remoteAccessErrorModel.cancelOngoingRequests()
    streamRequestModel.cancelOngoingRequest(true)
    videoPlayer.pauseStream()
    inPlayingState = false
    updateVisibility()
    timeline?.stopPlayAnimation()
    timeline?.centerTime = videoPlayer.currentTimestampMillis
  }

  /**
   * For internal use only. When button pause is used use [pausePressed] instead.
   */
  private fun pause() {
    remoteAccessErrorModel.cancelOngoingRequests()
    streamRequestModel.cancelOngoingRequest(true)
    if (videoPlayer.state === VideoPlayerState.PLAYING || videoPlayer.state === VideoPlayerState.PAUSED || videoPlayer.state === VideoPlayerState.STARTING) {
      videoPlayer.stopStreamAsync()
    }
    updateVisibility()
  }

  private fun restorePlaybackSpeed() {
    playbackSpeed = playbackSpeedSelected
    applyPlaybackSpeed()
    updateSpeedIndicator()
  }

  private fun updateSpeedIndicator() {
    val playbackSpeedIndicatorText = playbackSpeed.speedTitle
    // The play and pause action views each contain a view with the same speed-indicator id, and
    // both are labelled.
    val playbackSpeedIndicatorPlay = playButton?.actionView?.let { it.findViewById<View>(R.id.custom_speed_indicator) as TextView }
    playbackSpeedIndicatorPlay?.text = playbackSpeedIndicatorText
    val playbackSpeedIndicatorPause = pauseButton?.actionView?.let { it.findViewById<View>(R.id.custom_speed_indicator) as TextView }
    playbackSpeedIndicatorPause?.text = playbackSpeedIndicatorText
  }

  private fun animateCenterTime(currentEvent: EventDb) {
    val timeline = timeline ?: return
    // Animates to the event start when the center lies outside the event, or when jumping back and
    // the center is past the start. Example: for an event from 1,000 to 5,000 with the center at
    // 3,000 and a backward jump, the timeline animates to 1,000.
    if (timeline.centerTime < currentEvent.startTimeMillis || timeline.centerTime > currentEvent.endTimeMillis || isJumpingBack && timeline.centerTime > currentEvent.startTimeMillis) {
      timeline.animateCenterTime(currentEvent.startTimeMillis)
    }
  }

  /**
   * Returns an offset in ms from originalStartTimeMillis, never negative. A backward jump consumes
   * isJumpingBack, so the flag affects only one request, which may be the one from loadNextClip.
   * Example: start 10,000, originalStart 8,000 and center 12,000 give 4,000; a center before the
   * start gives 2,000.
   */
  private fun getTargetTime(currentEvent: EventDb): Long {
    if (isJumpingBack) {
      isJumpingBack = false
      return 0L.coerceAtLeast(startTimeOriginalStartTimeDiff(currentEvent))
    }
    val timeline: TimelineView = timeline ?: return 0
    var targetTime = if (timeline.centerTime >= currentEvent.startTimeMillis) {
      // Offset of the timeline center into the event
      timeline.centerTime - currentEvent.originalStartTimeMillis
    } else {
      startTimeOriginalStartTimeDiff(currentEvent)
    }
    if (targetTime > currentEvent.lengthMillis) {
      // To prevent reaching end of event by mistake
      AxisLog.d("Target time is after current event, moving one pixel into event from end.")
      // Example: lengthMillis 3,000 with an offset of 5,500 becomes 3,000 + 2,000 - millisPerPixel
      // (20) = 4,980, truncated to Long.
      targetTime = (currentEvent.lengthMillis + startTimeOriginalStartTimeDiff(currentEvent) - timeline.millisPerPixel).toLong()
    }
    return 0L.coerceAtLeast(targetTime)
  }

  private fun startTimeOriginalStartTimeDiff(currentEvent: EventDb): Long {
    return currentEvent.startTimeMillis - currentEvent.originalStartTimeMillis
  }

  /**
   * The first call schedules a refresh in 150 ms, and later calls return until it runs;
   * removeCallbacks keeps at most one refresh in the queue.
   */
  private fun updateVisibility() {
    if (isUiUpdatePending) {
      return
    }
    isUiUpdatePending = true
    handler.removeCallbacks(updateVisibilityRunnable)
    handler.postDelayed(updateVisibilityRunnable, UI_UPDATE_FREQUENCY_MILLIS.toLong())
  }

  /**
   * The enabled state is set on both the icon and the action view. While the backward playlist
   * loads, the icon is swapped for a progress bar, and INVISIBLE keeps the layout space. The
   * hidden flag alone decides whether the item is visible.
   */
  private fun updateJumpToPreviousVisibility() {
    eventProvider ?: return
    val eventProvider = eventProvider
    val jumpToPreviousEventButton = jumpToPreviousEventButton ?: return
    val jumpToPreviousEventButtonIcon = jumpToPreviousEventButton.actionView?.findViewById<View>(R.id.custom_jump_to_previous)
    val jumpToPreviousEventProgressBar = jumpToPreviousEventButton.actionView?.findViewById<View>(R.id.progress_bar_jump_to_previous)
    jumpToPreviousEventButtonIcon?.isEnabled = isJumpToPreviousEventButtonEnabled
    jumpToPreviousEventButton.actionView?.isEnabled = isJumpToPreviousEventButtonEnabled
    if (eventProvider?.isBackwardPlaylistLoading() == true) {
      jumpToPreviousEventButtonIcon?.visibility = View.INVISIBLE
      jumpToPreviousEventProgressBar?.visibility = View.VISIBLE
    } else {
      jumpToPreviousEventButtonIcon?.visibility = View.VISIBLE
      jumpToPreviousEventProgressBar?.visibility = View.INVISIBLE
    }
    jumpToPreviousEventButton.isVisible = !isPreviousNextButtonsHidden
  }

  private fun updateJumpToNextVisibility() {
    // Runs first, so the enabled state reflects the playlist after a duplicate next event has been
    // removed.
    removeNextEventIfSame()
    eventProvider ?: return
    val eventProvider = eventProvider
    jumpToNextEventButton ?: return
    val jumpToNextEventButton = jumpToNextEventButton
    val jumpToNextEventButtonIcon = jumpToNextEventButton?.actionView?.findViewById<View>(R.id.custom_jump_to_next)
    val jumpToNextEventProgressBar = jumpToNextEventButton?.actionView?.findViewById<View>(R.id.progress_bar_jump_to_next)
    jumpToNextEventButtonIcon?.isEnabled = isJumpToNextEventButtonEnabled
    jumpToNextEventButton?.actionView?.isEnabled = isJumpToNextEventButtonEnabled
    if (eventProvider?.isForwardPlaylistLoading() == true) {
      jumpToNextEventButtonIcon?.visibility = View.INVISIBLE
      jumpToNextEventProgressBar?.visibility = View.VISIBLE
    } else {
      jumpToNextEventButtonIcon?.visibility = View.VISIBLE
      jumpToNextEventProgressBar?.visibility = View.INVISIBLE
    }
    jumpToNextEventButton?.isVisible = !isPreviousNextButtonsHidden
  }

  private fun notifyPossibleAnchorChange() {
    // The anchor is the action view of whichever of play or pause is shown; the listener is told
    // on every refresh, even if the anchor did not change.
    val visibleButton = if (isPlayButtonVisible) playButton else pauseButton
    val anchorView = visibleButton?.actionView
    if (anchorView != null) {
      playbackSpeedMenuAnchorListener?.onAnchorViewChanged(anchorView)
    }
  }

  private fun updatePlayVisibility() {
    val playButton = playButton
    if (playButton == null) {
      return
    }
    playButton.isVisible = isPlayButtonVisible
    val playButtonView = playButton.actionView
    if (playButtonView != null) {
      // The inner icon, the action view, the speed label and the menu item all share one enabled
      // value.
      playButtonView.findViewById<View>(R.id.custom_play).isEnabled = isPlayButtonEnabled
      playButtonView.isEnabled = isPlayButtonEnabled

      val playbackSpeedIndicatorPlay = playButtonView.findViewById<View>(R.id.custom_speed_indicator)
      playbackSpeedIndicatorPlay.isEnabled = isPlayButtonEnabled
    }

    playButton.isEnabled = isPlayButtonEnabled
  }

  private fun updatePauseVisibility() {
    val pauseButton = pauseButton
    if (pauseButton == null) {
      return
    }
    pauseButton.isVisible = isPauseButtonVisible
    val pauseButtonView = pauseButton.actionView
    if (pauseButtonView != null) {
      pauseButtonView.findViewById<View>(R.id.custom_pause).isEnabled = isPauseButtonEnabled
      pauseButtonView.isEnabled = isPauseButtonEnabled

      val playbackSpeedIndicatorPause = pauseButtonView.findViewById<View>(R.id.custom_speed_indicator)
      playbackSpeedIndicatorPause.isEnabled = isPauseButtonEnabled
    }

    pauseButton.isEnabled = isPauseButtonEnabled
  }

  private fun applyPlaybackSpeed() {
    // The same speed is set on the player and the timeline so the timeline animation keeps pace
    // with the video.
    videoPlayer.setPlaybackSpeed(playbackSpeed.speed)
    timeline?.setPlaybackSpeed(playbackSpeed.speed)
  }

  /**
   *  Removes the next event from the
   *  forward jump playlist while playing if it
   *  is the same as the current one.
   */
  private fun removeNextEventIfSame() {
    val eventProvider: EventProvider = this.eventProvider ?: return
    val currentEvent = eventProvider.getCurrentEvent() ?: return
    val nextEvent = eventProvider.nextEvent() ?: return
    // A duplicate needs both the same id and the same start time, and it is removed only while
    // PLAYING.
    if (currentEvent.id != nextEvent.id) {
      return
    }
    if (currentEvent.startTimeMillis != nextEvent.startTimeMillis) {
      return
    }
    if (videoPlayer.state === VideoPlayerState.PLAYING) {
      eventProvider.removeNextEventInForwardJumpPlaylist()
    }
  }

  private fun loadNextClip() {
    val eventProvider = eventProvider ?: return
    val nextEvent = eventProvider.nextEvent() ?: return
    // The result arrives in onNextStreamRequestSuccessful and is queued on the player.
    streamRequestModel.getNextPlaybackEventRequestAsync(getTargetTime(nextEvent), nextEvent, camera, preferredPlaybackQualitySupportedIn(system.apiVersion))
  }

  /**
   * A sneak start requests a stream without the play button
   * being pressed, determined by the current timeline time
   */
  private fun sneakStart(forceRequest: Boolean) {
    val eventProvider = eventProvider ?: return
    val currentEvent = eventProvider.getCurrentEvent() ?: return
    val timeline = timeline ?: return
    val currentTime = timeline.centerTime
    // Unless forced, only if the timeline center is within the event
    if (forceRequest || currentEvent.startTimeMillis <= currentTime && currentEvent.endTimeMillis > currentTime) {
      StreamLoadAnalyticsModel.startMeasuringStreamLoadTime(currentEvent)
      streamRequestModel.getPlaybackRequestAsync(getTargetTime(currentEvent), currentEvent, camera, preferredPlaybackQualitySupportedIn(system.apiVersion), true)
    }
  }

  enum class JumpType {
    PREVIOUS, NEXT
  }

  enum class FrameStepType {
    PREVIOUS, NEXT
  }

  companion object {
    /**
     * Delay before a posted button refresh, and the minimum gap between jump-playlist refreshes
     * while playing.
     */
    private const val UI_UPDATE_FREQUENCY_MILLIS = 150
    private const val PLAYLIST_UPDATE_FREQUENCY_MILLIS = 750
    private val SLOW_MOTION_SPEED = PlaybackSpeed("0.5x", 0.5f)

    /**
     * Companion fields are shared by every instance in the process, so a speed picked for one
     * camera carries over to the next.
     */
    private var playbackSpeedSelected = PlaybackSpeed("1x", 1f)
    var playbackSpeed = PlaybackSpeed("1x", 1f)

    private fun preferredPlaybackQualitySupportedIn(version: Version): PlaybackQuality {
      val preferredPlaybackQuality = SharedPrefsHelper.getInstance().preferredPlaybackQuality
      // LowestAvailable is resolved against the system's API version; any other saved preference
      // is returned as it is.
      return if (preferredPlaybackQuality === PlaybackQuality.LowestAvailable) {
        lowestPlaybackQualitySupportedIn(version)
      } else {
        preferredPlaybackQuality
      }
    }
  }
}
