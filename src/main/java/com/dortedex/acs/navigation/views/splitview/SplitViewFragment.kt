/*
 * Shows one split view's items as a grid, with a timeline and playback controls that appear only
 * in playback mode. The view model holds the state: the fragment copies its LiveData into the
 * widgets and sends clicks and timeline input back to it. Each change of mode swaps the grid's
 * mode, provider and adapter. Each change of items, and each new provider, sends the items to the
 * current provider and sets a layout for their count. The view fields exist only from onCreateView
 * to onDestroyView, and the grid is active only while the fragment is resumed.
 */
package com.dortedex.acs.navigation.views.splitview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.data.Camera
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.multiview.AcsMultiviewProvider
import com.dortedex.acs.navigation.multiview.LiveMultiviewProvider
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.lib.multiview.Multiview
import com.dortedex.lib.multiview.MultiviewAdapter
import com.dortedex.lib.multiview.MultiviewLayoutManager
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.playback.JumpState
import com.dortedex.lib.multiview.playback.MultiviewPlaybackStateListener
import com.dortedex.lib.multiview.playback.PlaybackState
import com.dortedex.lib.multiview.stream.StreamView
import com.dortedex.lib.timeline.TimelineView
import com.google.android.material.datepicker.MaterialDatePicker
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.launch

/**
 * One split view of the server: its cameras and web pages in a grid, live or in playback on a
 * shared timeline (play/pause, jump to the previous/next recording, go to a date).
 */
class SplitViewFragment : NavigationBaseFragment() {

    /**
     * Its view argument is the split view that the view model is built for.
     */
    private val args: SplitViewFragmentArgs by navArgs()
    private lateinit var viewModel: SplitViewViewModel
    /**
     * These are nullable and cleared in onDestroyView, because the view model and listeners
     * outlive the view; code that runs late returns early when they are null.
     */
    private var multiview: Multiview? = null
    private var timeline: TimelineView? = null
    private var provider: AcsMultiviewProvider? = null

    /**
     * Comes from the activity's store while one is attached, so nav visibility and systemData are
     * shared with the activity; otherwise it is a fragment-scoped instance.
     */
    private val mainViewModel by lazy {
        activity?.let { ViewModelProvider(it)[MainActivityViewModel::class.java] }
            ?: ViewModelProvider(this)[MainActivityViewModel::class.java]
    }

    private val itemClickListener = object : MultiviewAdapter.MultiviewItemClickListener {
        override fun onItemClicked(viewItemInfo: ViewItemInfo, streamView: StreamView?) {
            // Only the Camera items go to the video pager, so the index counts cameras only. With
            // items [camera A, web page, camera B], clicking B opens index 1 of [A, B]. Clicking a
            // tile that is not in the list gives -1 and nothing opens.
            val cameras = ArrayList(viewModel.splitViews.value.orEmpty().filterIsInstance<Camera>())
            val index = cameras.indexOf(viewItemInfo)
            if (index >= 0) {
                VideoPagerBaseActivity.startVideoActivity(requireActivity(), cameras, index, null)
            }
        }
    }

    private val playbackStateListener = object : MultiviewPlaybackStateListener {
        override fun onPlaybackTimeChanged(time: Long, animate: Boolean) {
            // The timeline follows the playback position; animate is not used.
            timeline?.centerTime = time
        }

        override fun onPlaybackStateChanged(state: PlaybackState) {
            viewModel.updatePlaybackState(state)
        }

        // A null state means that side did not change, so only non-null states are passed on.
        override fun onJumpStatesChanged(jumpToNextState: JumpState?, jumpToPreviousState: JumpState?) {
            jumpToNextState?.let { viewModel.updateJumpToNextState(it) }
            jumpToPreviousState?.let { viewModel.updateJumpToPreviousState(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainViewModel.navViewVisible(true)
        viewModel = createViewModel { SplitViewViewModel(args.view) }
        val root = inflater.inflate(R.layout.fragment_split_view, container, false)
        val multiview: Multiview = root.findViewById(R.id.split_view_multiview)
        val timeline: TimelineView = root.findViewById(R.id.split_view_timeline)
        this.multiview = multiview
        this.timeline = timeline
        // The view model listens to the timeline; these listeners are removed in onDestroyView so
        // that the view model holds no dead view.
        timeline.addTimelineUserInteractionListener(viewModel)
        timeline.addTimeChangedListener(viewModel)

        val modeButton: Button = root.findViewById(R.id.split_view_mode_button)
        val controls: View = root.findViewById(R.id.split_view_playback_controls)
        val playPause: ImageButton = root.findViewById(R.id.split_view_play_pause_button)
        val jumpNext: ImageButton = root.findViewById(R.id.split_view_jump_next_button)
        val jumpPrevious: ImageButton = root.findViewById(R.id.split_view_jump_previous_button)
        modeButton.setOnClickListener { viewModel.togglePlaybackMode() }
        playPause.setOnClickListener { viewModel.onPlayPauseButtonClick() }
        jumpNext.setOnClickListener { viewModel.onJumpToNextButtonClick() }
        jumpPrevious.setOnClickListener { viewModel.onJumpToPreviousButtonClick() }
        root.findViewById<View>(R.id.split_view_calendar_button).setOnClickListener { viewModel.onCalendarButtonClick() }

        // LiveData delivers its current value once the view lifecycle starts, so the first setMode
        // call runs here, after the fields above are set.
        viewModel.isInPlaybackMode.observe(viewLifecycleOwner) { inPlayback ->
            modeButton.setText(if (inPlayback) R.string.playback_action_live else R.string.live_action_playback)
            controls.visibility = if (inPlayback) View.VISIBLE else View.GONE
            timeline.visibility = if (inPlayback) View.VISIBLE else View.GONE
            setMode(inPlayback)
        }
        viewModel.splitViews.observe(viewLifecycleOwner) { updateItems() }
        viewModel.playPauseButtonIcon.observe(viewLifecycleOwner) { playPause.setImageDrawable(it) }
        viewModel.playPauseButtonEnabled.observe(viewLifecycleOwner) { playPause.isEnabled = it }
        viewModel.isJumpToNextEnabled.observe(viewLifecycleOwner) { jumpNext.isEnabled = it }
        viewModel.isJumpToPreviousEnabled.observe(viewLifecycleOwner) { jumpPrevious.isEnabled = it }
        viewModel.isLoadingForNextEvent.observe(viewLifecycleOwner) { jumpNext.alpha = if (it) LOADING_ALPHA else 1f }
        viewModel.isLoadingForPreviousEvent.observe(viewLifecycleOwner) { jumpPrevious.alpha = if (it) LOADING_ALPHA else 1f }
        viewModel.onClickCalendar.observe(viewLifecycleOwner) { showCalendar() }

        // The collection runs only while the view is resumed and restarts on each resume; null
        // system data is skipped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                mainViewModel.systemData.collect { systemData ->
                    systemData?.let { viewModel.setupData(it) }
                }
            }
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        viewModel.onResume()
        // Activated after super.onResume and inactivated before super.onPause, so the grid runs
        // only while the fragment is resumed.
        multiview?.activate()
    }

    override fun onPause() {
        multiview?.inactivate()
        super.onPause()
    }

    override fun onDestroyView() {
        timeline?.let {
            it.removeTimelineUserInteractionListener(viewModel)
            it.removeTimeChangedListener(viewModel)
        }
        // Detaches the adapter (and through it the provider) and the layout manager from the grid
        // before the references are dropped.
        multiview?.apply {
            adapter = null
            layoutManager = null
        }
        multiview = null
        timeline = null
        provider = null
        super.onDestroyView()
    }

    /** Swaps the grid between live tiles and playback tiles that follow the timeline. */
    private fun setMode(inPlayback: Boolean) {
        val multiview = multiview ?: return
        val timeline = timeline ?: return
        // The old adapter is detached before the grid changes mode; the new adapter is attached
        // only after the matching provider exists.
        multiview.adapter = null
        val scope = viewLifecycleOwner.lifecycleScope
        val newProvider = if (inPlayback) {
            multiview.setPlaybackMode(playbackStateListener)
            viewModel.setPlayback(multiview.playbackController)
            PlaybackMultiviewProvider(scope, timeline)
        } else {
            multiview.setLiveMode()
            viewModel.setLive()
            LiveMultiviewProvider(scope)
        }
        provider = newProvider
        multiview.adapter = MultiviewAdapter(newProvider, itemClickListener, scope, resources)
        // The new provider starts empty, so the current items are pushed into it.
        updateItems()
    }

    private fun updateItems() {
        // Without a system nothing changes; the grid fills on a later splitViews change or mode
        // switch.
        val system = viewModel.systemData?.system ?: return
        val items = viewModel.splitViews.value.orEmpty()
        provider?.update(system, items)
        // The layout depends only on the item count, and a new layout manager is set on every
        // call.
        multiview?.layoutManager = MultiviewLayoutManager(requireContext(), LayoutGenerator.create(items.size), false, 1)
    }

    /** Moves the timeline to the picked day, at the time of day it shows now. */
    private fun showCalendar() {
        val timeline = timeline ?: return
        // Dates are read in the timeline's zone when it has one, otherwise in the device's zone.
        val zone = timeline.timeZone ?: TimeZone.getDefault()
        val center = Calendar.getInstance(zone).apply { timeInMillis = timeline.centerTime }
        val picker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(R.string.playback_action_calendar)
            .build()
        picker.addOnPositiveButtonClickListener { utcDay ->
            val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcDay }
            // Only the year, month and day change; the hour, minute, second and milliseconds stay
            // those of the current center in the timeline's zone.
            center.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            // The result is capped at now: picking today while the center is at 18:00 and it is
            // 14:00 puts the timeline at now.
            timeline.centerTime = minOf(center.timeInMillis, System.currentTimeMillis())
        }
        picker.show(childFragmentManager, CALENDAR_TAG)
    }

    private companion object {
        const val LOADING_ALPHA = 0.4f
        const val CALENDAR_TAG = "split_view_calendar"
    }
}
