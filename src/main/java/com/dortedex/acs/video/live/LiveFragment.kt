/*
 * Drives the live page for one camera. onCreateView builds the stream request model, the player
 * and the view models for video, snapshots, PTZ, quality, talk-back and on-screen buttons, then
 * binds them to the layout. Nothing streams until the pager calls setActive, which hands over the
 * shared bottom toolbar and tap listener, activates every model on the toolbar menu and starts
 * playback. deactivateFragment undoes that when the pager leaves the page, and onPause stops
 * playback and talk-back whenever the page pauses. Toolbar taps open the quality and preset
 * dialogs, toggle the mic, take a snapshot or show the on-screen buttons, and the listener is told
 * when a panel covers or uncovers the video.
 */
package com.dortedex.acs.video.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsLiveView
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.databinding.FragmentLiveBinding
import com.dortedex.acs.helpers.DeepLinkDialogHelper
import com.dortedex.acs.helpers.MicPermissionHelper
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsList
import com.dortedex.acs.onscreenbuttons.OnScreenButtonsParentView
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.acs.video.DynamicToolbar
import com.dortedex.acs.video.ErrorDialogHandler
import com.dortedex.acs.video.SnapshotViewModel
import com.dortedex.acs.video.StreamRequestModel
import com.dortedex.acs.video.VideoBaseFragment
import com.dortedex.acs.video.VideoViewModel
import com.dortedex.acs.video.live.ptz.PtzAdapter
import com.dortedex.acs.video.live.ptz.PtzClient
import com.dortedex.acs.video.live.ptz.PtzViewModel
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.ptz.communication.PtzPreset
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.ui.OnTapListener
import com.dortedex.lib.streaming.ui.ZoomDetectionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A page of the live pager: the camera's live stream with quality, PTZ (presets, center, zoom),
 * talk-back, on-screen controls and snapshots.
 */
class LiveFragment : VideoBaseFragment() {

    /** Told when a control panel opens over the video (false) or closes (true). */
    interface LiveFragmentListener {
        fun onChildFragmentVisible(isVisible: Boolean)
    }

    interface FragmentActiveStateListener {
        fun setFragmentActive(isActive: Boolean)
    }

    /**
     * Set only while the view exists and cleared in onDestroyView, so the fragment keeps no views
     * after they are destroyed.
     */
    private var binding: FragmentLiveBinding? = null
    private var liveViewModel: LiveViewModel? = null
    private var ptzViewModel: PtzViewModel? = null
    private var ptzClient: PtzClient? = null
    private var ptzAdapter: PtzAdapter? = null
    private var qualityViewModel: QualityViewModel? = null
    private var micTalkViewModel: MicTalkViewModel? = null
    private var onScreenButtonsList: OnScreenButtonsList? = null
    private var showOnScreenButtonViewModel: ShowOnScreenButtonViewModel? = null
    private var liveFragmentListener: LiveFragmentListener? = null
    /**
     * Compared against the requested state in showOnScreenButtons, so a repeated call with the
     * same value does nothing.
     */
    private var isOnScreenButtonsShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an attached activity no view is made and every model stays null; setActive
        // relies on that and returns early.
        val activity = activity ?: return null
        val binding = FragmentLiveBinding.inflate(inflater, container, false)
        this.binding = binding
        val videoView = binding.video.videoView

        // Each model is also stored in its base-class field, so VideoBaseFragment and
        // onDestroyView can clean it up; the local copy is non-null for the wiring below.
        val streamRequestModel = StreamRequestModel(system).also { streamRequestModel = it }
        val remoteAccessErrorModel = RemoteAccessErrorModel(AuthorizationHeader()).also { remoteAccessErrorModel = it }
        val videoPlayer = VideoPlayer(videoView).also { videoPlayer = it }

        // The live, video and snapshot models share one player and one StreamRequestModel, so they
        // all act on the same stream.
        liveViewModel = LiveViewModel(videoPlayer, camera, resources, streamRequestModel, system,
            ErrorDialogHandler(activity), remoteAccessErrorModel)
        videoViewModel = VideoViewModel(videoPlayer, streamRequestModel, remoteAccessErrorModel,
            fakeLoading = false, showLoading = true)
        snapshotViewModel = SnapshotViewModel(camera.name, camera.hasLiveViewAccess, camera.hasSnapshotPrivilege,
            videoPlayer, videoView, streamRequestModel, activity, system)

        val ptzClient = PtzClient(camera, system).also { ptzClient = it }
        // The PTZ view talks to the camera through the same client that runs the preset commands
        // below.
        binding.ptzView.setPtzCommunicator(ptzClient)
        ptzViewModel = PtzViewModel(camera, activity, object : PtzViewModel.PtzListener {
            override fun onPtzEnabled() {
                AnalyticsLiveView.logEnterPtzMode()
            }
        })
        ptzAdapter = PtzAdapter(videoPlayer, videoView, binding.ptzView)
        qualityViewModel = QualityViewModel(camera)
        micTalkViewModel = MicTalkViewModel(camera, activity)

        val onScreenButtonsList = OnScreenButtonsList(activity, viewLifecycleOwner,
            OnScreenButtonsParentView.LIVE_VIEW, system, camera)
        this.onScreenButtonsList = onScreenButtonsList
        // The camera's connected status is read once, when the view is created.
        showOnScreenButtonViewModel = ShowOnScreenButtonViewModel(onScreenButtonsList, camera.isStatusConnected)

        binding.video.setVideoViewModel(videoViewModel)
        binding.liveViewModel = liveViewModel
        binding.ptzViewModel = ptzViewModel
        // The binding observes LiveData with the view's lifecycle, so updates stop when the view
        // is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        videoView.attachZoomDetectionListener(zoomDetectionListener)
        return binding.root
    }

    /**
     * Makes this page the one that streams: registers the models on the bottom toolbar and starts
     * the live stream.
     */
    fun setActive(bottomToolbar: DynamicToolbar, onTapListener: OnTapListener, listener: LiveFragmentListener) {
        // Returns early when the view was never made or is already destroyed.
        val binding = binding ?: return
        val liveViewModel = liveViewModel ?: return
        this.bottomToolbar = bottomToolbar
        liveFragmentListener = listener
        // All pages share the bottom toolbar. This page takes over its click listener, and the
        // base deactivateFragment clears it again.
        bottomToolbar.setOnMenuItemClickListener(toolbarClickListener)
        binding.video.videoView.setOnTapListener(onTapListener)
        // A tap on the no-video placeholder acts the same as a tap on the video.
        binding.video.noVideoView.setOnClickListener { onTapListener.onTap() }

        val menu = bottomToolbar.menu
        // The active state is reported first, every model is activated next, and play starts last,
        // once all the models are active.
        liveViewModel.fragmentActiveStateListener.setFragmentActive(true)
        liveViewModel.setActive()
        videoViewModel?.setActive()
        snapshotViewModel?.setActive(menu)
        ptzViewModel?.setActive(menu)
        ptzAdapter?.setActive()
        qualityViewModel?.setActive(menu)
        micTalkViewModel?.setActive(menu)
        showOnScreenButtonViewModel?.setActive(menu, viewLifecycleOwner)
        liveViewModel.play()
        AxisLog.i("Show live view for camera: $camera for ${system.loggableType} system: ${system.name}")
    }

    override fun deactivateFragment() {
        // The live model is stopped and cleaned up before super cleans the video and snapshot
        // models. setFragmentActive(false) mirrors the true sent in setActive.
        liveViewModel?.let {
            it.fragmentActiveStateListener.setFragmentActive(false)
            it.stop()
            it.cleanup()
        }
        ptzAdapter?.cleanup()
        // Ends any talk-back as if the user had turned it off.
        micTalkViewModel?.stopByUser()
        showOnScreenButtonViewModel?.cleanup()
        // Closes the on-screen buttons panel if it is open, which also tells the listener that the
        // video is uncovered.
        showOnScreenButtons(false)
        super.deactivateFragment()
    }

    override fun onPause() {
        // Stops the stream and talk-back but cleans nothing up; VideoPagerBaseActivity.onResume
        // calls setActivePage for the current page again.
        liveViewModel?.stop()
        micTalkViewModel?.stopByUser()
        super.onPause()
    }

    override fun onDestroyView() {
        // Detached before the binding is dropped, so the video view keeps no reference to this
        // fragment's listeners.
        binding?.video?.videoView?.let {
            it.detachZoomDetectionListener()
            it.setOnTapListener(null)
        }
        remoteAccessErrorModel?.cleanUp()
        binding = null
        super.onDestroyView()
    }

    override fun onBackPressed() {
        if (isOnScreenButtonsShown) {
            showOnScreenButtons(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Logs the zoom gesture, then lets the live model change the quality level for zooming in;
     * without a video model the quality is left alone.
     */
    private val zoomDetectionListener = ZoomDetectionListener { gestureType ->
        AnalyticsLiveView.logDigitalZoom(gestureType, camera.isDewarp())
        videoViewModel?.let { liveViewModel?.changeQualityLevelZoomIn(it) }
    }

    /**
     * Items not listed in the when are ignored.
     */
    private val toolbarClickListener = Toolbar.OnMenuItemClickListener { item: MenuItem ->
        when (item.itemId) {
            R.id.video_media_profile_quality_level_action_button -> showQualityDialog()
            // Without a context, no snapshot is taken and none is logged.
            R.id.video_snapshot_action_button -> context?.let {
                snapshotViewModel?.takeSnapshot(it)
                AnalyticsLiveView.logSnapshotTaken()
            }
            R.id.video_ptz_presets_action_button -> showPtzPresets()
            R.id.video_mic_button -> toggleMic()
            R.id.video_show_on_screen_view_button -> showOnScreenButtons(!isOnScreenButtonsShown)
            R.id.video_link_video_action_button -> activity?.let {
                DeepLinkDialogHelper.showDialog(layoutInflater, it, camera, system)
            }
        }
        false
    }

    private fun toggleMic() {
        val activity = activity ?: return
        // Without record-audio permission, the permission request is shown instead and talk-back
        // is not toggled.
        if (!MicPermissionHelper.hasRecordAudioPermission(activity)) {
            MicPermissionHelper.requestMicPermissionInLiveview(activity, parentFragmentManager)
            return
        }
        micTalkViewModel?.toggleAudioTransmit(camera, system)
    }

    /** Lists the quality levels that the camera supports; the chosen one becomes the default. */
    private fun showQualityDialog() {
        val context = context ?: return
        val liveViewModel = liveViewModel ?: return
        // Listed from high to low and kept only where the camera supports the level on this
        // system. For example, a camera with only HIGH and LOW shows two rows, and choosing the
        // second picks LOW.
        val levels = listOf(QualityLevel.HIGH, QualityLevel.MEDIUM, QualityLevel.LOW)
            .filter { camera.isQualityLevelSupported(it, system) }
        // No dialog is shown when the camera supports no level.
        if (levels.isEmpty()) return
        val names = levels.map { getString(qualityName(it)) }.toTypedArray()
        // If the current level is not in the list, indexOf gives -1 and no row is checked.
        AlertDialog.Builder(context, R.style.DialogStyle)
            .setTitle(R.string.live_action_quality_level)
            .setSingleChoiceItems(names, levels.indexOf(liveViewModel.qualityLevel)) { dialog, which ->
                AnalyticsLiveView.logDidChangeQuality(levels[which])
                liveViewModel.changeQualityLevel(levels[which], true)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.button_cancel, null)
            .show()
    }

    /**
     * Fetches the camera's presets and lists them; a tap moves the camera there. The neutral button
     * turns PTZ control of the video on or off.
     */
    private fun showPtzPresets() {
        val ptzClient = ptzClient ?: return
        val ptzViewModel = ptzViewModel ?: return
        // Runs in the view's lifecycle scope, so destroying the view cancels the fetch before any
        // dialog appears.
        viewLifecycleOwner.lifecycleScope.launch {
            // Fetched on the IO dispatcher; the dialog is then built back on the main thread.
            val presets: List<PtzPreset> = withContext(Dispatchers.IO) { ptzClient.executePtzGetPresets() }
            // Returns without a dialog if the fragment was detached while the presets were being
            // fetched.
            val context = context ?: return@launch
            // Reports the video as covered; the dismiss listener reports it uncovered, so each
            // dialog shown produces one of each call.
            liveFragmentListener?.onChildFragmentVisible(false)
            // The PTZ state is read once, when the dialog opens, and the neutral button flips it.
            // When PTZ is off the button reads "on", and tapping it enables PTZ.
            val ptzOn = ptzViewModel.getInitialPtzModeState()
            AlertDialog.Builder(context, R.style.DialogStyle)
                .setTitle(R.string.live_ptz_presets_title)
                .setItems(presets.map { it.name }.toTypedArray()) { _, which ->
                    ptzClient.executePtzGoToPresetCommand(presets[which])
                }
                .setNeutralButton(if (ptzOn) R.string.live_ptz_mode_off else R.string.live_ptz_mode_on) { _, _ ->
                    if (ptzOn) AnalyticsLiveView.logExitPtzMode()
                    ptzViewModel.onPtzModeChanged(!ptzOn)
                }
                .setOnDismissListener {
                    AnalyticsLiveView.logHidePtzPresetsList()
                    liveFragmentListener?.onChildFragmentVisible(true)
                }
                .show()
        }
    }

    private fun showOnScreenButtons(show: Boolean) {
        // Does nothing without a view or a button list.
        val container = binding?.onScreenButtonContainer ?: return
        val list = onScreenButtonsList ?: return
        if (show == isOnScreenButtonsShown) return
        isOnScreenButtonsShown = show
        if (show) {
            // The list is added only when it has no parent, so showing it again after a hide adds
            // it back without ever adding it twice.
            if (list.parent == null) container.addView(list)
            container.visibility = View.VISIBLE
        } else {
            // Removing the view, rather than only hiding it, takes the buttons out of the layout
            // until they are shown again.
            container.removeView(list)
            container.visibility = View.GONE
        }
        // Reports the inverse of show: buttons shown means the video is covered, so the listener
        // gets false.
        liveFragmentListener?.onChildFragmentVisible(!show)
    }

    /**
     * Any level other than HIGH or MEDIUM is named low.
     */
    private fun qualityName(level: QualityLevel): Int = when (level) {
        QualityLevel.HIGH -> R.string.quality_level_high
        QualityLevel.MEDIUM -> R.string.quality_level_medium
        else -> R.string.quality_level_low
    }
}
