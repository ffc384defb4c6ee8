/*
 * Plays back recorded video for one camera, with a live picture-in-picture, timeline scrubbing, a
 * clip export mode and bottom and top toolbar actions. newInstance puts the camera into the
 * arguments, onCreate restores export state, and onCreateView inflates the layout and builds the
 * player and the view models that share it. The host then calls setActive with its toolbars,
 * timeline and gesture listeners, which wires every view model to the same menu and export flag;
 * setActive does nothing until onCreateView has produced a binding. setExportMode switches every
 * view model and posts one visibility refresh, while onPause, deactivateFragment and onDestroy
 * stop playback and release resources.
 */
package com.dortedex.acs.video.playback

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope

import com.dortedex.acs.R
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.MkvUrlBuilder
import com.dortedex.acs.acsapi.PlaybackQuality
import com.dortedex.acs.acsapi.repositories.MediaAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.databinding.FragmentPlaybackBinding
import com.dortedex.acs.helpers.DeepLinkDialogHelper
import com.dortedex.acs.helpers.DialogBuilder
import com.dortedex.acs.navigation.multiview.LiveStreamViewItemResource
import com.dortedex.acs.oauth.AuthorizationHeader
import com.dortedex.acs.remote.RemoteAccessErrorModel
import com.dortedex.acs.video.DynamicToolbar
import com.dortedex.acs.video.ErrorDialogHandler
import com.dortedex.acs.video.SnapshotViewModel
import com.dortedex.acs.video.StreamRequestModel
import com.dortedex.acs.video.VideoBaseFragment
import com.dortedex.acs.video.VideoViewModel
import com.dortedex.acs.video.playback.datetimepicker.CalendarViewModel
import com.dortedex.acs.video.playback.export.ExportProgressActivity
import com.dortedex.acs.video.playback.export.ExportRecordingEvent
import com.dortedex.acs.video.playback.scrubbing.ScrubEventProvider
import com.dortedex.acs.video.playback.scrubbing.ScrubbingHandler
import com.dortedex.acs.video.playback.scrubbing.ScrubbingSourceProvider
import com.dortedex.acs.video.playback.timeline.FetchTimebox
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.log.LogFormat
import com.dortedex.lib.multiview.stream.StreamViewColors
import com.dortedex.lib.scrubbing.ScrubbingCache
import com.dortedex.lib.scrubbing.ScrubbingRenderer
import com.dortedex.lib.streaming.player.VideoPlayer
import com.dortedex.lib.streaming.ui.MotionActionListener
import com.dortedex.lib.streaming.ui.OnTapListener
import com.dortedex.lib.streaming.ui.ZoomDetectionListener
import com.dortedex.lib.timeline.EventDb
import com.dortedex.lib.timeline.EventProvider
import com.dortedex.lib.timeline.EventSource
import com.dortedex.lib.timeline.TimeboxDb
import com.dortedex.lib.timeline.TimelineView

class PlaybackFragment : VideoBaseFragment() {
    /**
     * Keys for the saved export state; the punch keys are only written while export mode is on.
     */
    companion object {
        private const val EXPORT_MODE_BUNDLE = "export_mode"
        private const val EXPORT_PUNCH_IN = "punch_in"
        private const val EXPORT_PUNCH_OUT = "punch_out"

        /**
         * The camera goes into the arguments bundle under "camera", which Android keeps across
         * fragment recreation, unlike constructor parameters.
         */
        fun newInstance(camera: Camera): VideoBaseFragment {
            val fragment = PlaybackFragment()
            val args = Bundle()
            args.putParcelable("camera", camera)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The host activity must implement this; onAttach throws otherwise, and every setExportMode
     * call reports the new mode to it.
     */
    interface ExportModeListener {
        fun onSetExportMode(exportMode: Boolean)
    }

    /**
     * Non-null only between onCreateView and onDestroyView, so methods that touch views check it
     * first.
     */
    private var binding: FragmentPlaybackBinding? = null
    /**
     * Supplied by setActive and owned by the host; it holds the live punch-in and punch-out times.
     */
    private var timeline: TimelineView? = null
    private var exportModeListener: ExportModeListener? = null
    private var onTapListener: OnTapListener? = null
    private var playbackViewModel: PlaybackViewModel? = null
    private var playerControlViewModel: PlayerControlViewModel? = null
    private var exportViewModel: ExportViewModel? = null
    private var calendarViewModel: CalendarViewModel? = null
    private var preferredQualityButtonViewModel: PreferredQualityButtonViewModel? = null
    private var deepLinkButtonViewModel: DeepLinkButtonViewModel? = null
    private var playbackSpeedMenu: PlaybackSpeedMenu? = null
    /**
     * Bound to the main looper so posted toolbar updates run on the UI thread after the current
     * event finishes.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var exportMode = false
    /**
     * Only set from saved state in onCreate and applied to the timeline in setActive; otherwise
     * they stay 0.
     */
    private var punchIn: Long = 0
    private var punchOut: Long = 0
    /**
     * Stays null when the system API is too old for snapshot scrubbing, and that null is what
     * reaches videoViewModel.setActive.
     */
    private var scrubbingHandler: ScrubbingHandler? = null

    /**
     * Top toolbar
     */
    private var topToolbar: Toolbar? = null

    /**
     * Built anew on every read from the fragment's resources, so it is only valid while the
     * fragment is attached.
     */
    private val livePipStreamViewColors: StreamViewColors
        get() = StreamViewColors(
            ResourcesCompat.getColor(resources, android.R.color.transparent, null),
            ResourcesCompat.getColor(resources, R.color.playback_pip_stream_text, null),
            ResourcesCompat.getColor(resources, R.color.playback_pip_stream_text, null),
            ResourcesCompat.getColor(resources, android.R.color.transparent, null),
            ResourcesCompat.getColor(resources, R.color.playback_pip_stream_text, null),
            ResourcesCompat.getColor(resources, android.R.color.transparent, null),
            0.8f
        )

    /**
     * The playback view model is created here rather than in onCreateView, so it is not rebuilt
     * when only the view is recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply {
            exportMode = getBoolean(EXPORT_MODE_BUNDLE)

            // Punch times are read only when export mode was saved, matching onSaveInstanceState,
            // which writes them only in that case.
            if (exportMode) {
                punchIn = getLong(EXPORT_PUNCH_IN)
                punchOut = getLong(EXPORT_PUNCH_OUT)
            }
        }
        playbackViewModel = PlaybackViewModel(camera, resources)
    }

    /**
     * Punch times come from the timeline rather than the punchIn and punchOut fields, because the
     * user may have moved them since; without a timeline nothing is written, and getLong later
     * returns 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EXPORT_MODE_BUNDLE, exportMode)
        val timeline = timeline
        if (timeline != null && exportMode) {
            outState.putLong(EXPORT_PUNCH_IN, timeline.punchInTimeInMillis)
            outState.putLong(EXPORT_PUNCH_OUT, timeline.punchOutTimeInMillis)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns null when there is no activity or inflation fails; every later step assumes a
     * binding exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val activity = activity ?: return null

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_playback, container, false)
        if (binding == null) {
            AxisLog.e("Unable to inflate layout to binding")
            return null
        }

        AxisLog.d("Create view for camera $camera")

        // A ratio of 0 or less leaves the layout height untouched; for example, a width of 320
        // with a ratio of about 1.78 gives a height of 180.
        val qualityRatio = camera.getMediaProfileAspect(QualityLevel.MEDIUM)
        binding?.liveVideo?.apply {
            init(livePipStreamViewColors)
            configure(LiveStreamViewItemResource(system, camera, QualityLevel.MEDIUM))
            // The picture keeps the profile's aspect ratio at the layout's width.
            if (qualityRatio > 0f) layoutParams.height = (layoutParams.width / qualityRatio).toInt()
        }
        // These models and the player must exist before the view models below, which take them
        // with !!.
        streamRequestModel = StreamRequestModel(system)
        remoteAccessErrorModel = RemoteAccessErrorModel(AuthorizationHeader())
        videoPlayer = VideoPlayer(binding!!.video.videoView)
        playerControlViewModel = PlayerControlViewModel(system, camera, FetchTimebox(camera, system), videoPlayer!!, ErrorDialogHandler(activity), streamRequestModel!!, remoteAccessErrorModel!!)
        // A speed menu is offered only from MkvUrlBuilder.REQUIRED_API_VERSION on; when it is
        // null, VideoViewModel shows loading itself and setupPlayPauseCustomView skips the custom
        // buttons.
        playbackSpeedMenu = if (system.apiVersion.isGreaterThanOrEqual(MkvUrlBuilder.REQUIRED_API_VERSION)) {
            PlaybackSpeedMenu(requireContext(), playerControlViewModel!!.playbackSpeedListener)
        } else {
            null
        }
        videoViewModel = VideoViewModel(videoPlayer!!, streamRequestModel!!, remoteAccessErrorModel!!,
                fakeLoading = false,
                showLoading = playbackSpeedMenu == null,
                mediaAcsApiRepository = MediaAcsApiRepository(AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)), lifecycleScope),
                system = system,
                cameraId = camera.cameraId
        )
        // Inside apply the binding's own playbackViewModel shadows the field, hence the qualified
        // this; the view lifecycle owner stops bound LiveData when the view is destroyed.
        binding?.apply {
            video.setVideoViewModel(videoViewModel)
            video.videoView.attachZoomDetectionListener(zoomDetectionListener)
            playbackViewModel = this@PlaybackFragment.playbackViewModel
            lifecycleOwner = viewLifecycleOwner
        }

        snapshotViewModel = SnapshotViewModel(
            cameraName = camera.name,
            hasAccessToVideo = camera.hasLiveViewAccess,
            hasSnapshotPrivilege = camera.hasSnapshotPrivilege,
            videoPlayer = videoPlayer!!,
            videoView = binding!!.video.videoView,
            streamRequestModel = streamRequestModel!!,
            context = activity,
            system = system
        )

        preferredQualityButtonViewModel = PreferredQualityButtonViewModel()
        deepLinkButtonViewModel = DeepLinkButtonViewModel()
        calendarViewModel = CalendarViewModel()
        // Each emission of export events opens the progress screen, observed only for the life of
        // this view.
        exportViewModel = ExportViewModel(system, camera).apply {
            exportEvents.observe(viewLifecycleOwner) { launchExportProgressForResult(it) }
        }

        return binding?.root
    }

    /**
     * Listeners are detached from the video view before the binding is dropped, so the destroyed
     * view no longer calls into this fragment.
     */
    override fun onDestroyView() {
        remoteAccessErrorModel?.cleanUp()

        binding?.let {
            it.video.videoView.detachZoomDetectionListener()
            it.video.videoView.detachMotionActionListener()
            it.video.videoView.setCustomGestureDetector(null)
            it.video.videoView.setOnTapListener(null)
            it.video.noVideoView.setOnClickListener(null)
            binding = null
        }
        onTapListener = null

        super.onDestroyView()
    }

    /**
     * Both forwarders do nothing before onCreateView has created the player control model.
     */
    fun frameStep(type: PlayerControlViewModel.FrameStepType) {
        playerControlViewModel?.frameStep(type)
    }

    fun slowMotion(isEnabled: Boolean) {
        playerControlViewModel?.slowMotion(isEnabled)
    }

    /**
     * Called by the host each time this camera becomes the visible page, using views the host owns
     * and shares between fragments.
     */
    fun setActive(bottomToolbar: DynamicToolbar, topToolbar: Toolbar, timeline: TimelineView, onTapListener: OnTapListener, timestamp: Long, videoGestureDetector: GestureDetector, motionActionListener: MotionActionListener, scrubbingCache: ScrubbingCache, isLivePipActive: Boolean) {
        if (binding == null) {
            AxisLog.e("No binding to get views from")
            return
        }
        AxisLog.d("Active camera $camera")
        this.topToolbar = topToolbar
        updateTopToolbarVisibility()
        this.bottomToolbar = bottomToolbar
        bottomToolbar.setOnMenuItemClickListener(toolbarClickListener)

        this.timeline = timeline
        this.onTapListener = onTapListener
        // Export mode is checked at tap time, so taps on the no-video view are ignored while
        // exporting without re-registering the listener.
        binding!!.video.noVideoView.setOnClickListener {
            if (!exportMode) {
                onTapListener.onTap()
            }
        }
        // A timestamp of -1 keeps the timeline's current center time.
        if (timestamp != -1L) {
            AxisLog.i("Starting playback with a timeline center time: " + LogFormat.millisToString(timestamp))
            timeline.centerTime = timestamp
        }

        // Restores the punch range saved before recreation onto the new timeline.
        if (exportMode) {
            timeline.punchInTime = punchIn
            timeline.punchOutTime = punchOut
        }

        // A fresh event provider is shared by scrubbing, player controls, export and calendar, so
        // they all see the same events for this camera's video source.
        val eventProvider = EventProvider(EventSource(camera.cameraId, FetchTimebox.VIDEO_SOURCE_ID), timeline, null, null, null, null, null)

        if (system.apiVersion.isGreaterThanOrEqual(MediaAcsApiRepository.GET_SNAPSHOT_REQUIRE_API_VERSION)) {
            val scrubbingSourceProvider = ScrubbingSourceProvider(system, camera)
            // Precision follows the visible span in seconds; for example, a one-hour window of
            // 3,600,000 ms passes 3600.
            scrubbingCache.adaptPrecision((timeline.visibleEndTime - timeline.visibleStartTime).toInt() / 1_000)
            val scrubbingRenderer = ScrubbingRenderer(binding!!.video.videoSnapshot, scrubbingSourceProvider, scrubbingCache, 0.3)
            // Reads the provider's current scrub event on each access, so the scrubbing handler
            // always sees the latest one.
            val scrubEventProvider = object : ScrubEventProvider {
                override val currentScrubEvent: EventDb?
                    get() = eventProvider.currentScrubEvent
            }
            scrubbingHandler = ScrubbingHandler(scrubEventProvider, scrubbingSourceProvider, scrubbingRenderer, timeline)
        }

        // Every view model gets the same bottom menu and the current export flag, so their buttons
        // start in a matching state.
        videoViewModel?.setActive(timeline, scrubbingHandler, scrubbingCache)
        snapshotViewModel?.setActive(bottomToolbar.menu, timeline, exportMode)
        setupPlayPauseCustomView(bottomToolbar.menu)
        setupJumpViews(bottomToolbar.menu)
        playerControlViewModel?.setActive(bottomToolbar.menu, timeline, eventProvider, exportMode, playbackSpeedMenu)
        exportViewModel?.setActive(bottomToolbar.menu, timeline, eventProvider, exportMode)
        calendarViewModel?.setActive(bottomToolbar.menu, timeline, eventProvider, exportMode, system)
        preferredQualityButtonViewModel?.setActive(bottomToolbar.menu, exportMode)
        deepLinkButtonViewModel?.setActive(bottomToolbar.menu, exportMode)

        // The end time is read before updateEndTime moves it; both refreshes then run with true.
        invalidateNewTimeBoxes(timeline.endTime, camera.cameraId)
        timeline.updateEndTime(true)
        timeline.updateUiTimeboxes(true)

        // Attached here and detached again in onDestroyView.
        binding!!.video.videoView.setCustomGestureDetector(videoGestureDetector)
        binding!!.video.videoView.attachMotionActionListener(motionActionListener)

        enableLivePip(isLivePipActive)

        AxisLog.i("Show playback view for camera: $camera for ${system.loggableType} system: ${system.name}")
    }

    /**
     * The live picture-in-picture resumes streaming whenever the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        binding?.liveVideo?.activate()
    }

    /**
     * Stops playback, drops queued frames and closes the speed menu so nothing keeps running while
     * paused; zoom is reset as well.
     */
    override fun onPause() {
        binding?.apply {
            video.videoView.resetZoomLevel()
            liveVideo.deactivate()
        }
        playerControlViewModel?.stop()
        playerControlViewModel?.cleanupEventProvider()
        playbackSpeedMenu?.dismiss()
        videoPlayer?.clearQueue()
        super.onPause()
    }

    /**
     * Clears state tied to the shared timeline and drops export mode by setting the flag directly,
     * without calling setExportMode.
     */
    override fun deactivateFragment() {
        super.deactivateFragment()
        binding?.liveVideo?.deactivate()
        playerControlViewModel?.cleanup()
        playerControlViewModel?.stop()
        exportViewModel?.cleanup()
        videoPlayer?.clearQueue()
        timeline?.removeTimeboxResource(EventSource(camera.cameraId, FetchTimebox.VIDEO_SOURCE_ID))
        exportMode = false
    }

    override fun onDestroy() {
        playerControlViewModel?.cleanup()
        exportViewModel?.cleanup()
        super.onDestroy()
    }

    /**
     * In export mode, back leaves export mode instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (exportMode) {
            setExportMode(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Fails fast with ClassCastException when the host cannot receive export mode changes.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ExportModeListener) {
            exportModeListener = context
        } else {
            throw ClassCastException(
                context.toString()
                        + " must implement ExportModeListener"
            )
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the picture-in-picture's layout space when it is turned
     * off.
     */
    fun enableLivePip(isEnabled: Boolean) {
        binding ?: return
        if (isEnabled) {
            binding!!.liveVideo.visibility = View.VISIBLE
            binding!!.liveVideo.activate()
        } else {
            binding!!.liveVideo.deactivate()
            binding!!.liveVideo.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns false for every item, so clicks are always reported as not consumed.
     */
    private val toolbarClickListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.video_preferred_quality_level_action_button -> showQualityLevelDialog()
            R.id.video_snapshot_action_button -> {
                // The snapshot is logged to analytics even when no context is available to take
                // it.
                snapshotViewModel?.let { viewModel ->
                    context?.let { viewModel.takeSnapshot(it) }
                    AnalyticsPlayback.logSnapshotTaken()
                }
            }
            // parentFragmentManager throws when the fragment is not added, hence the isAdded
            // check; playback stops and the frame hides before the calendar opens.
            R.id.video_calendar_action_button -> {
                if (isAdded) {
                    playerControlViewModel?.stop()
                    videoViewModel?.hideFrame()
                    calendarViewModel?.showCalendar(parentFragmentManager, resources)
                }
            }
            R.id.video_export_clip_action_button -> setExportMode(true)
            R.id.video_link_video_action_button -> {
                // With no activity the listener returns false right away and no dialog is shown.
                val activity: Activity = activity ?: return@OnMenuItemClickListener false
                timeline?.let {
                    DeepLinkDialogHelper.showDialog(layoutInflater, activity, camera, system, it.centerTime)
                }
            }
            R.id.export_clip_start_time_image_button -> exportViewModel?.setPunchInTime()
            R.id.export_clip_end_time_image_button -> exportViewModel?.setPunchOutTime()
            R.id.export_clip_download_image_button -> exportViewModel?.saveClipsToFile()
            R.id.export_clip_cancel_image_button -> setExportMode(false)
            else -> {
                // Do Nothing
            }
        }
        false
    }

    /**
     * Posts a visibility update for all toolbar view models.
     */
    private fun toolbarsSyncedUpdate() {
        // Posting runs all visibility updates together in one later main-thread message, after the
        // calling click handler has returned.
        handler.post {
            playerControlViewModel?.syncedUpdateVisibility()
            exportViewModel?.syncedUpdateVisibility()
            calendarViewModel?.syncedUpdateVisibility()
            snapshotViewModel?.syncedUpdateVisibility()
            preferredQualityButtonViewModel?.syncedUpdateVisibility()
            deepLinkButtonViewModel?.syncedUpdateVisibility()
            updateTopToolbarVisibility()
        }
    }

    /**
     * Records the zoom gesture type together with whether the camera is dewarped.
     */
    private val zoomDetectionListener = ZoomDetectionListener { gestureType ->
        AnalyticsPlayback.logDigitalZoom(gestureType, camera.isDewarp)
    }

    /**
     * The duration passed is the punch range in milliseconds; for example, punching in at 10:00:00
     * and out at 10:00:30 gives 30000.
     */
    private fun launchExportProgressForResult(exportEvents: ArrayList<ExportRecordingEvent>) {
        val activity = activity
        if (activity == null) {
            AxisLog.e("No activity found when trying to show export progress!")
            return
        }

        val timeline = timeline ?: return
        exportProgressResultLauncher.launch(
            ExportProgressActivity.createIntentForResult(
                activity,
                system.databaseId,
                camera.name,
                exportEvents,
                timeline.punchOutTimeInMillis - timeline.punchInTimeInMillis
            )
        )
    }

    /**
     * Registered as a property initializer because launchers must be registered before the
     * fragment starts; export mode ends only when the result is OK and carries a true
     * "export_result" extra.
     */
    private val exportProgressResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            if (it.data?.getBooleanExtra("export_result", false) == true) {
                setExportMode(false)
            }
        }
    }

    /**
     * The source built here matches the one used for the event provider and in deactivateFragment.
     */
    private fun invalidateNewTimeBoxes(oldEndTime: Long, cameraId: String) =
        TimeboxDb.deleteAll(oldEndTime, EventSource(cameraId, FetchTimebox.VIDEO_SOURCE_ID))

    /**
     * The flag is set first so the posted visibility refresh and the top toolbar update read the
     * new mode.
     */
    private fun setExportMode(exportMode: Boolean) {
        if (binding == null) {
            AxisLog.e("No binding to get views from")
            return
        }

        this.exportMode = exportMode
        exportModeListener?.onSetExportMode(exportMode)
        playerControlViewModel?.setPreviousNextButtonsHidden(exportMode)
        exportViewModel?.setExportMode(exportMode)
        snapshotViewModel?.setExportMode(exportMode)
        calendarViewModel?.setExportMode(exportMode)
        preferredQualityButtonViewModel?.setExportMode(exportMode)
        deepLinkButtonViewModel?.setExportMode(exportMode)
        // In export mode the video view gets a null tap listener, so taps on the video do nothing.
        val tapListener = onTapListener.takeIf { !exportMode }
        binding!!.video.videoView.setOnTapListener(tapListener)
        toolbarsSyncedUpdate()
    }

    /**
     * Export mode hides the close icon and the live button, and normal mode puts them back;
     * nothing happens before setActive supplies a toolbar.
     */
    private fun updateTopToolbarVisibility() {
        topToolbar?.let { toolbar ->
            if (exportMode) {
                toolbar.navigationIcon = null
                toolbar.menu.findItem(R.id.video_live_action_button).isVisible = false
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_close)
                toolbar.menu.findItem(R.id.video_live_action_button).isVisible = true
            }
        }
    }

    /**
     * Needs the speed menu and both menu items; if any is missing, the default menu buttons stay.
     */
    private fun setupPlayPauseCustomView(bottomMenu: Menu) {
        val playbackSpeedMenu = playbackSpeedMenu ?: return
        val playActionButton = bottomMenu.findItem(R.id.video_play_action_button) ?: return
        val pauseActionButton = bottomMenu.findItem(R.id.video_pause_action_button) ?: return

        playActionButton.setActionView(R.layout.custom_play_menu_item)
        playActionButton.actionView?.setOnClickListener { playerControlViewModel?.play() }
        // The long press is always consumed, but the speed menu shows only once it has an anchor
        // view.
        playActionButton.actionView?.setOnLongClickListener {
            playbackSpeedMenu.anchorView?.let { playbackSpeedMenu.show() }
            true
        }

        pauseActionButton.setActionView(R.layout.custom_pause_menu_item)
        pauseActionButton.actionView?.setOnClickListener { playerControlViewModel?.pausePressed() }
        pauseActionButton.actionView?.setOnLongClickListener {
            playbackSpeedMenu.anchorView?.let { playbackSpeedMenu.show() }
            true
        }
    }

    /**
     * Each jump item that exists gets a custom action view whose click moves playback to the next
     * or previous event.
     */
    private fun setupJumpViews(bottomMenu: Menu) {
        bottomMenu.findItem(R.id.video_jump_to_next)?.apply {
            setActionView(R.layout.custom_jump_to_next_menu_item)
            actionView?.setOnClickListener {
                playerControlViewModel?.jumpToEvent(PlayerControlViewModel.JumpType.NEXT)
            }
        }
        bottomMenu.findItem(R.id.video_jump_to_previous)?.apply {
            setActionView(R.layout.custom_jump_to_previous_menu_item)
            actionView?.setOnClickListener {
                playerControlViewModel?.jumpToEvent(PlayerControlViewModel.JumpType.PREVIOUS)
            }
        }
    }

    /**
     * Builds a single-choice dialog whose list positions are the QualityLevelUiListItem ordinals.
     */
    private fun showQualityLevelDialog() {
        val context = context ?: return

        val viewModel = PreferredQualityDialogViewModel(system)
        val items = QualityLevelUiListItem.asStringArray(resources)

        // The lowest-available row is disabled when the system does not support it; overriding
        // areAllItemsEnabled makes the list consult isEnabled, and disabled rows are drawn at half
        // opacity.
        val arrayAdapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items) {
            override fun areAllItemsEnabled(): Boolean {
                return items.indices.all { isEnabled(it) }
            }

            override fun isEnabled(position: Int) = position in items.indices && (
                position != QualityLevelUiListItem.LOWEST_AVAILABLE.ordinal || viewModel.supportsLowestAvailable
            )

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                view.alpha = if (isEnabled(position)) 1f else .5f
                return view
            }
        }

        // Any index other than the lowest-available ordinal maps to HighestAvailable, and the
        // player reloads only when the update reports a change.
        val clickListener = DialogInterface.OnClickListener { dialog, id ->
            if (viewModel.updatePlaybackQuality(
                    when (id) {
                        QualityLevelUiListItem.LOWEST_AVAILABLE.ordinal -> PlaybackQuality.LowestAvailable
                        else -> PlaybackQuality.HighestAvailable
                    }
                )
            ) {
                playerControlViewModel?.onPreferredQualityChanged()
            }
            dialog.dismiss()
        }

        // Any stored quality other than LowestAvailable preselects the highest-available row.
        val selected = when (viewModel.getPreferredPlaybackQuality()) {
            PlaybackQuality.LowestAvailable -> QualityLevelUiListItem.LOWEST_AVAILABLE.ordinal
            else -> QualityLevelUiListItem.HIGHEST_AVAILABLE.ordinal
        }

        val dialogBuilder = DialogBuilder(context, false)
        val dialog = dialogBuilder.createSingleChoiceItemsDialog(
            title = resources.getString(R.string.playback_action_preferred_quality_level),
            adapter = arrayAdapter,
            checkedItem = selected,
            listener = clickListener
        )

        dialog.show()
    }

    /**
     * Declaration order sets the list positions, so HIGHEST_AVAILABLE is row 0 and
     * LOWEST_AVAILABLE row 1; labels, enabling, clicks and preselection all rely on these
     * ordinals.
     */
    private enum class QualityLevelUiListItem(val stringRes: Int) {
        HIGHEST_AVAILABLE(PlaybackQuality.HighestAvailable.stringResource),
        LOWEST_AVAILABLE(PlaybackQuality.LowestAvailable.stringResource);

        companion object {
            /**
             * entries keeps declaration order, so each string lands at its item's ordinal.
             */
            fun asStringArray(resources: Resources): Array<String> = entries.map {
                resources.getString(it.stringRes)
            }.toTypedArray()
        }
    }
}
