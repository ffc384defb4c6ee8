package com.dortedex.acs.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.dortedex.acs.R
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.Privilege
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.helpers.AcsMediaHelper
import com.dortedex.acs.helpers.AppPermissions
import com.dortedex.acs.notifications.NotificationChannelUtils
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.player.VideoPlayerError
import com.dortedex.lib.streaming.player.VideoPlayerState
import com.dortedex.lib.streaming.ui.SaveVideoSnapshotTask
import com.dortedex.lib.streaming.ui.VideoView
import com.dortedex.lib.timeline.TimelineView
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener
import com.dortedex.lib.ui.NotificationHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Keeps the snapshot menu item state in sync with video playback. */
class SnapshotViewModel internal constructor(
    private val cameraName: String,
    private val hasAccessToVideo: Boolean,
    private val hasSnapshotPrivilege: Boolean,
    private val videoPlayer: VideoPlayer,
    private val videoView: VideoView,
    private val streamRequestModel: StreamRequestModel,
    context: Context,
    private val system: SystemInfo
) {
    private var hasFrame = false
    private var isErrorOrEndState = false
    private var exportMode = false
    private var snapshotButton: MenuItem? = null
    private var timeline: TimelineView? = null
    private val appName = context.getString(R.string.app_name)
    private val notificationText = context.getString(R.string.snapshot_saved_notification_text)

    /**
     * Adding the dismissFrameStateChangeListener to the videoPlayers list of state listeners.
     * This listener will keep track of when we have a frame displayed in the VideoView
     * using the state of the VideoPlayer.
     */
    private val dismissFrameStateChangeListener = VideoPlayer.StateChangedListener { state ->
        when (state) {
            // A null state is treated like a stop, so no frame is assumed.
            null -> hasFrame = false
            VideoPlayerState.STOPPED -> hasFrame = false
            VideoPlayerState.PLAYING,
            VideoPlayerState.PAUSED -> {
                hasFrame = true
                // Reaching PLAYING or PAUSED is the only thing that clears an earlier error or end
                // state.
                isErrorOrEndState = false
            }
            VideoPlayerState.STARTING -> hasFrame = false
            VideoPlayerState.STOPPING -> hasFrame = false
        }

        updateVisibility()
    }

    /**
     * Used when a timeline is present: keeps the current frame when the player stops, and only
     * marks an end state when the stream stopped because its end was reached.
     */
    private val keepFrameStateChangeListener = VideoPlayer.StateChangedListener { state ->
        when (state) {
            // hasFrame is deliberately left unchanged on stop, so the frame still shown can be
            // captured.
            VideoPlayerState.STOPPED -> {
                // With a timeline, only a stop caused by reaching the end of the stream blocks
                // snapshots; any other stop keeps the last frame on screen and snapshots stay
                // allowed.
                if (videoPlayer.streamStopReason == VideoPlayer.StreamStopReason.END_REACHED) {
                    isErrorOrEndState = true
                }
            }
            VideoPlayerState.PLAYING,
            VideoPlayerState.PAUSED -> {
                hasFrame = true
                isErrorOrEndState = false
            }
            VideoPlayerState.STARTING -> Unit // no-op
            VideoPlayerState.STOPPING -> Unit // no-op
            null -> Unit // no-op
        }

        updateVisibility()
    }

    /**
     * Adding the timelineUserInteractionListener to the List of timelineListeners in timeline.
     * This listener will tell us when the user interacts with timeline and is needed in this
     * class to instantly dim snapshot button on timeline interaction.
     */
    private val timelineUserInteractionListener = object : TimelineUserInteractionListener {
        override fun onUserInteractionStarted() {
            // Dims the button as soon as the user starts scrubbing, before the player reports any
            // new state.
            hasFrame = false
            updateVisibility()
        }

        // no-op
        override fun onTimelineZoomed() {}

        // no-op
        override fun onTimelineClick(startInMillis: Long, endInMillis: Long) {}

        // no-op
        override fun onTimelineScrolled(scrollDistance: Int) {}

        // no-op
        override fun onTimelineStopped() {}
    }

    /**
     * Adding the streamRequestModelListener to the list of StreamRequestModelListeners in
     * StreamRequestModel. This listener will tell us when a VideoRequest is started, so the
     * snapshot button can be disabled until a frame is shown.
     */
    private val streamRequestListener = object : StreamRequestModel.StreamRequestModelListener {
        override fun onStreamRequestStarted() {
            // A new request means the frame on screen is about to be replaced, so snapshots wait
            // for the next frame.
            hasFrame = false
            updateVisibility()
        }

        // no-op
        override fun onNextStreamRequestSuccessful(streamRequest: StreamRequest) {}

        // no-op
        override fun onStreamRequestFailed(errorData: ErrorData) {}

        // no-op
        override fun onStreamRequestSuccessful(streamRequest: StreamRequest) {}

        // no-op
        override fun onStreamRequestCancelled() {}
    }

    /**
     * Adding videoPlayerErrorListener to the list of videoPlayerErrorListeners in videoPlayer.
     * This listener is needed in this class when video player receives an error to disable
     * snapshot button.
     */
    private val videoPlayerErrorListener = VideoPlayer.ErrorListener {
        // This stays set until the player next reports PLAYING or PAUSED, so the button stays
        // disabled even if hasFrame becomes true in between.
        isErrorOrEndState = true
        updateVisibility()
    }

    /**
     * Add a transitionListener to the VideoPlayers list of videoPlayerTransitionListeners that will
     * let us know when the VideoPlayer is done preparing without any errors.
     */
    private val transitionListener = object : VideoPlayer.TransitionListener {
        override fun onStreamTransitionStart(streamRequest: StreamRequest) {
            // no-op
        }

        override fun onStreamTransitionEnd(streamRequest: StreamRequest, error: VideoPlayerError?) {
            // A failed transition leaves the flags as they were; the error listener handles
            // disabling.
            if (error == null) {
                hasFrame = true
                updateVisibility()
            }
        }
    }

    val isSnapshotButtonVisible: Boolean
        get() = hasAccessToVideo && !exportMode && hasSnapshotPrivilege()
    val isSnapshotButtonActive: Boolean
        get() = hasFrame && !isErrorOrEndState

    /**
     * Activates the view model without a timeline and outside export mode.
     */
    fun setActive(menu: Menu) {
        setActive(menu, null, false)
    }

    /**
     * Configures view model state, updates menu state and adds listeners from video, timeline and
     * streams.
     */
    fun setActive(
        menu: Menu,
        timelineView: TimelineView?,
        exportMode: Boolean
    ) {
        // The timeline reference decides in cleanup which state listener to remove, so it must
        // only be set when the keep-frame listener is added.
        if (timelineView != null) {
            this.timeline = timelineView
            timelineView.addTimelineUserInteractionListener(timelineUserInteractionListener)
            videoPlayer.addStateChangedListener(keepFrameStateChangeListener)
        } else {
            videoPlayer.addStateChangedListener(dismissFrameStateChangeListener)
        }

        videoPlayer.addTransitionListener(transitionListener)
        // Only PLAYING counts here; a player already PAUSED starts as having no frame until its
        // next state change or transition end.
        hasFrame = videoPlayer.state == VideoPlayerState.PLAYING
        videoPlayer.addErrorListener(videoPlayerErrorListener)
        streamRequestModel.addStreamRequestModelListener(streamRequestListener)

        this.exportMode = exportMode
        snapshotButton = menu.findItem(R.id.video_snapshot_action_button)

        /*
         * With a timeline, the snapshot button is only shown in the action bar if there is room;
         * otherwise it is always shown there.
         */
        showAsOverflowItem(timelineView != null)
        updateVisibility()
    }

    /**
     * Removes any active listeners, so the instance can be re-added to other components or
     * discarded.
     */
    fun cleanup() {
        streamRequestModel.removeStreamRequestModelListener(streamRequestListener)
        videoPlayer.removeErrorListener(videoPlayerErrorListener)

        // Removes the same state listener that setActive chose, based on whether a timeline was
        // stored.
        timeline?.let {
            videoPlayer.removeStateChangedListener(keepFrameStateChangeListener)
            it.removeTimelineUserInteractionListener(timelineUserInteractionListener)
            timeline = null
        } ?: run {
            videoPlayer.removeStateChangedListener(dismissFrameStateChangeListener)
        }

        videoPlayer.removeTransitionListener(transitionListener)
        // Later visibility updates become no-ops until setActive finds the menu item again.
        snapshotButton = null
    }

    fun resetState() {
        hasFrame = false
        updateVisibility()
    }

    fun takeSnapshot(context: Context) {
        // Does nothing while there is no frame or the player is in an error or end state.
        if (isSnapshotButtonActive) {
            saveSnapshotShowNotification(videoPlayer.currentTimestampMillis, context)
        }
    }

    fun setExportMode(exportMode: Boolean) {
        // Only stores the flag; the menu item reflects it on the next visibility update.
        this.exportMode = exportMode
    }

    /**
     * Updates the visibility and enabled state of the snapshot menu item on the calling thread.
     */
    fun syncedUpdateVisibility() {
        snapshotButton?.let {
            it.isVisible = isSnapshotButtonVisible
        }

        snapshotButton?.let {
            it.isEnabled = isSnapshotButtonActive
        }
    }

    private fun hasSnapshotPrivilege(): Boolean {
        // Servers below the required API version do not enforce the snapshot privilege, so
        // snapshots are allowed there regardless of the flag.
        return !system.apiVersion.isGreaterThanOrEqual(Privilege.SNAPSHOT_ACCESS_REQUIRED_API_VERSION) || hasSnapshotPrivilege
    }

    private fun saveSnapshotShowNotification(timeInMillis: Long, context: Context) {
        // The file name comes from the camera name and the player's current timestamp, with ".png"
        // appended.
        val fileName = getFileName(timeInMillis) + IMAGE_EXTENSION

        videoView.takeSnapshot(AcsMediaHelper, fileName, object : SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener {
            override fun onSaveSnapshotSuccess(uri: Uri) {
                if (!AppPermissions.hasNotificationPermission(context)) {
                    AxisLog.w("Missing permission. Aborting post of gallery notification.")
                } else {
                    // The channel id must match the one passed to showGalleryNotification below.
                    NotificationChannelUtils.createChannel("notification_channel_gallery", context)
                    val notificationHelper = NotificationHelper()
                    notificationHelper.showGalleryNotification(
                        context, uri, R.drawable.ic_notification, appName,
                        notificationText, Intent.ACTION_VIEW, SNAPSHOT_NOTIFICATION_ID,
                        "notification_channel_gallery",
                        null, ContextCompat.getColor(context,
                            R.color.notification_icon
                        )
                    )
                }
            }

            override fun onSaveSnapshotError() {
                // The Toast is posted to the main thread, whichever thread reports the error.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, R.string.snapshot_save_error, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    private fun getFileName(timeInMillis: Long): String {
        return AcsMediaHelper.getFileNameForMediaStorage(cameraName, timeInMillis, system)
    }

    private fun updateVisibility() {
        snapshotButton?.let {
            // Runs later on the main thread, so the flags are read when the coroutine runs, not
            // when this is called. Does nothing while no menu item is held.
            CoroutineScope(Dispatchers.Main).launch {
                it.isVisible = isSnapshotButtonVisible
                it.isEnabled = isSnapshotButtonActive
            }
        }
    }

    private fun showAsOverflowItem(asOverflow: Boolean) {
        if (asOverflow) {
            snapshotButton?.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        } else {
            snapshotButton?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    companion object {
        private const val IMAGE_EXTENSION = ".png"
        private const val SNAPSHOT_NOTIFICATION_ID = 0
    }
}
