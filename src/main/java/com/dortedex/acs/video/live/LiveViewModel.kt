/*
 * Runs a live video stream for one camera. It asks the stream request model for a stream, starts
 * that stream on the player once the request succeeds, and sends player and request failures to a
 * remote-access error model, which then reports back so an error dialog can be shown. The stream
 * request listener and the dialog retry action are registered once in the constructor, while
 * setActive and cleanup add and remove the player and error-model listeners. A render timeout
 * steps the quality down to the next supported level and restarts the stream, and zooming into a
 * dewarped camera can raise it to high once per activation. If the constructor finds the camera
 * unusable, it shows an inline message and play does nothing.
 */
package com.dortedex.acs.video.live

import android.content.res.Resources
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsLiveView
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.acs.video.ErrorDialogHandler
import com.dortedex.acs.video.StreamRequestModel
import com.dortedex.acs.video.VideoViewModel
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.player.VideoPlayerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveViewModel(
    val videoPlayer: VideoPlayer, val camera: Camera, private val resources: Resources,
    val streamRequestModel: StreamRequestModel, val system: SystemInfo,
    internal val errorDialogHandler: ErrorDialogHandler,
    val remoteAccessErrorModel: RemoteAccessErrorModel
) {

    /** Set once the quality has been raised automatically because of zooming in */
    private var hasChangedQualityBecauseOfZoomIn = false

    /**
     * Starts at the camera default and is reset to it in setActive, and play sends it with every
     * live request.
     */
    var qualityLevel = camera.getDefaultQualityLevel(system)
        private set
    /**
     * Set in play and read by the time listener to measure how long the first frame took.
     */
    private var startVideoTime: Long = 0
    /**
     * Toggled by the fragment listener below. While false, a stream request that succeeds is
     * dropped and no stream starts.
     */
    private var isFragmentActive = false

    /**
     * Reset in play so that startup time is logged once per play call, on the first time callback.
     */
    private var haveSyncedFirstFrame = false

    /** Whether an inline info message is shown instead of the stream */
    val isInlineInfoTextVisible = ObservableBoolean(false)

    /**
     * Written only by setInlineInfoText, which also makes it visible.
     */
    val inlineInfoText = ObservableField<String>()


    /** Starts the stream when a request succeeds and reports failed requests */
    private val streamRequestListener = object : StreamRequestModel.StreamRequestModelListener {

        override fun onStreamRequestSuccessful(streamRequest: StreamRequest) {
            if (isFragmentActive) {
                videoPlayer.startSeamlessStreamAsync(streamRequest)
            }
        }

        override fun onNextStreamRequestSuccessful(streamRequest: StreamRequest) {
            // nothing
        }

        override fun onStreamRequestStarted() {
            // nothing
        }

        override fun onStreamRequestFailed(errorData: ErrorData) {
            // decideError reports back through remoteAccessErrorListener.onErrorRetrieved, and
            // only while setActive has registered that listener.
            remoteAccessErrorModel.decideError(system, errorData)
        }

        override fun onStreamRequestCancelled() {
            // nothing
        }
    }


    /** Controls showing an error dialog */
    private val remoteAccessErrorListener = object : RemoteAccessErrorModel.RemoteAccessErrorListener {
        override fun onGetSubscriptionStarted() {
            // nothing
        }

        override fun onErrorRetrieved(system: SystemInfo, errorData: ErrorData) {
            AnalyticsLiveView.logStreamError(errorData)
            // The dialog is shown on the main dispatcher because the thread this callback arrives
            // on is not fixed here.
            CoroutineScope(Dispatchers.Main).launch {
                errorDialogHandler.showError(errorData)
            }
        }

        override fun onGetSubscriptionCancelled() {
            // nothing
        }
    }


    private val videoPlayerErrorListener = VideoPlayer.ErrorListener { error ->
        AxisLog.d("Error: $error")
        when (error) {
            // Unsupported media shows its dialog directly instead of going through decideError.
            VideoPlayerError.UNSUPPORTED_MEDIA -> {
                val errorData = ErrorData(ErrorData.ErrorType.UNSUPPORTED_MEDIA)
                errorDialogHandler.showError(errorData.getUiMessageId())
                AnalyticsLiveView.logStreamError(errorData)
            }
            VideoPlayerError.RENDER_TIMEOUT -> {
                // Walks down from the current level and skips each level the camera does not
                // support, stopping at the first supported one or at UNKNOWN. For example, from
                // HIGH the next lower level is tried first, and the one below it is tried only if
                // that level is unsupported.
                var nextQualityLevel = qualityLevel
                do {
                    nextQualityLevel = nextQualityLevel.getLowerQualityLevel()
                } while (nextQualityLevel != QualityLevel.UNKNOWN && !camera.isQualityLevelSupported(nextQualityLevel, system))

                if (nextQualityLevel != QualityLevel.UNKNOWN) {
                    // Passes false so a fallback caused by a timeout never overwrites the stored
                    // default, and changeQualityLevel restarts the stream through play.
                    changeQualityLevel(nextQualityLevel, false)
                } else {
                    AxisLog.d("Unable to find a supported lower quality level")
                    remoteAccessErrorModel.decideError(system, ErrorData(ErrorData.ErrorType.VIDEO_CONNECTION_LOST))
                }
            }
            else -> remoteAccessErrorModel.decideError(system, ErrorData(ErrorData.ErrorType.VIDEO_CONNECTION_LOST))
        }
    }


    private val stateChangedListener = VideoPlayer.StateChangedListener { videoPlayerState: VideoPlayerState ->
        if (videoPlayerState == VideoPlayerState.STOPPED) {
            // Only a stop caused by reaching the end of the stream is reported, so stops from
            // stop() or other reasons raise no error.
            if (videoPlayer.getStreamStopReason() == VideoPlayer.StreamStopReason.END_REACHED) {
                remoteAccessErrorModel.decideError(system, ErrorData(ErrorData.ErrorType.UNKNOWN))
            }
        }
    }


    private val videoPlayerTimeChangedListener = VideoPlayer.TimeChangedListener {
        if (!haveSyncedFirstFrame) {
            haveSyncedFirstFrame = true
            // Logs the milliseconds from the latest play call to the first time update.
            AnalyticsLiveView.logStreamStartedSuccess(System.currentTimeMillis() - startVideoTime)
        }
    }


    init {
        // Registered here rather than in setActive, so cleanup leaves this listener in place.
        streamRequestModel.addStreamRequestModelListener(streamRequestListener)
        // The dialog's action retries by calling play, which requests a new stream.
        errorDialogHandler.setErrorDialogClickListener { play() }

        // check if camera needs to show up a inline error message
        if (camera.isStatusDisconnected()) {
            // The checks run in order and only the first match is shown. Once a message is
            // visible, play returns at once.
            setInlineInfoText(resources.getString(R.string.live_no_contact_status))
        } else if (camera.isStatusUnauthenticated()) {
            setInlineInfoText(resources.getString(R.string.live_wrong_credentials))
        } else if (!camera.hasLiveViewAccess) {
            setInlineInfoText(resources.getString(R.string.live_no_live_view_access))
        } else if ("Virtual camera" == camera.model) {
            setInlineInfoText(resources.getString(R.string.live_unsupported_virtual_camera))
        } else if (!camera.isQualityLevelSupported(qualityLevel, system)) {
            setInlineInfoText(resources.getString(R.string.live_unsupported_encoding))
        }
    }


    /**
     * A stream that is still starting counts as streaming, which is the same test stop uses.
     */
    fun isStreaming() = videoPlayer.getState() == VideoPlayerState.PLAYING || videoPlayer.getState() == VideoPlayerState.STARTING
    
    
    val fragmentActiveStateListener = object : LiveFragment.FragmentActiveStateListener {
        override fun setFragmentActive(isActive: Boolean) {
            isFragmentActive = isActive
        }
    }
    
    
    /** Registers the listeners and resets the quality level to the default one */
    fun setActive() {
        videoPlayer.addStateChangedListener(stateChangedListener)
        videoPlayer.addTimeChangedListener(videoPlayerTimeChangedListener)
        videoPlayer.addErrorListener(videoPlayerErrorListener)
        remoteAccessErrorModel.addListener(remoteAccessErrorListener)

        // Each activation starts again at the default quality and clears the zoom flag, so a lower
        // level from a timeout or a raised level from zooming does not carry over.
        qualityLevel = camera.getDefaultQualityLevel(system)
        hasChangedQualityBecauseOfZoomIn = false
    }


    /** Unregisters the listeners added in setActive */
    fun cleanup() {
        videoPlayer.removeStateChangedListener(stateChangedListener)
        videoPlayer.removeTimeChangedListener(videoPlayerTimeChangedListener)
        videoPlayer.removeErrorListener(videoPlayerErrorListener)
        remoteAccessErrorModel.removeListener(remoteAccessErrorListener)
    }


    /***
     * Switches to a new Quality level. If the new Quality Level differs from the current one,
     * the stream will be stopped and restarted with the new quality level.
     *
     * @param qualityLevel The Quality Level to switch to.
     * @param storeQuality True if the new quality level should become the default level
     */
    fun changeQualityLevel(qualityLevel: QualityLevel, storeQuality: Boolean) {
        // Asking for the current level returns early, so there is no restart and nothing is
        // stored.
        if (this.qualityLevel == qualityLevel) return
        AxisLog.d("Switching from ${this.qualityLevel} to $qualityLevel")
        this.qualityLevel = qualityLevel

        if (storeQuality) {
            // Only user-chosen changes are saved, because the automatic callers pass false.
            SharedPrefsHelper.getInstance().defaultStreamQuality = qualityLevel
        }
        // play only requests a stream. The player switches streams later, when
        // onStreamRequestSuccessful starts the new request seamlessly.
        play()
    }


    /**
     * Change Quality Level to high when zooming in for dewarped streams
     */
    fun changeQualityLevelZoomIn(videoViewModel: VideoViewModel) {
        // Automatically increase stream quality to high if possible when zooming in
        if (camera.isDewarp()) {
            // The flag limits the automatic raise to the first zoom-in that qualifies after
            // setActive.
            if (!hasChangedQualityBecauseOfZoomIn) {
                // The raise needs all three: high is supported, high is not already selected, and
                // dynamic streaming is allowed in settings.
                if (camera.isQualityLevelSupported(QualityLevel.HIGH, system) && qualityLevel != QualityLevel.HIGH
                    && SettingsPrefsHelper.allowDynamicStreaming()) {
                    AxisLog.i("Automatically increase stream quality to high")
                    hasChangedQualityBecauseOfZoomIn = true
                    // Hides the spinner during the switch so the automatic restart is not shown as
                    // loading.
                    videoViewModel.disableSpinnerUntilNextPlay()
                    changeQualityLevel(QualityLevel.HIGH, false)
                }
            }
        }
    }


    /** Starts a stream if the inline info is not visible */
    fun play() {
        // Does nothing while an inline message replaces the stream, as set up in the constructor.
        if (isInlineInfoTextVisible.get()) return
        // Pending error lookups are cancelled first so that an earlier failure cannot raise a
        // dialog during the new attempt.
        remoteAccessErrorModel.cancelOngoingRequests()
        haveSyncedFirstFrame = false
        // The start time is taken before the request so that the logged startup time includes the
        // request itself.
        startVideoTime = System.currentTimeMillis()
        streamRequestModel.getLiveRequestAsync(camera, qualityLevel, true)
    }


    /** Stops the current stream if required and cancels any ongoing stream requests */
    fun stop() {
        remoteAccessErrorModel.cancelOngoingRequests()
        // The player is only told to stop when it is playing or starting, but ongoing requests are
        // cancelled in every case.
        if (videoPlayer.getState() == VideoPlayerState.PLAYING || videoPlayer.getState() == VideoPlayerState.STARTING) {
            videoPlayer.stopStreamAsync()
        }
    }


    /** Shows an inline info message */
    private fun setInlineInfoText(message: String) {
        // The text is set before the visibility flag, so whatever shows the message already has
        // its text.
        inlineInfoText.set(message)
        isInlineInfoTextVisible.set(true)
    }
}
