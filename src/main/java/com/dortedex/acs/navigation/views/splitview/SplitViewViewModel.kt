/*
 * Backs a split view of several cameras and web pages. setupData fetches the system's views on the
 * IO dispatcher, flattens the root view's split layout into a list of items and publishes it
 * through splitViews. Play, pause, jump and timeline gestures go to the MultiviewPlaybackControls
 * attached by setPlayback, and setLive detaches them. Playback and jump states reported back
 * become button icons, enabled flags and loading flags. Every LiveData write uses postValue, so
 * any thread may call these methods.
 */
package com.dortedex.acs.navigation.views.splitview

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.R
import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.repositories.ViewAcsApiRepository
import com.dortedex.acs.analytics.events.AnalyticsViews
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.data.LayoutItem
import com.dortedex.acs.data.SystemData
import com.dortedex.acs.data.View
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.playback.JumpState
import com.dortedex.lib.multiview.playback.MultiviewPlaybackControls
import com.dortedex.lib.multiview.playback.PlaybackState
import com.dortedex.lib.timeline.listeners.TimeChangedListener
import com.dortedex.lib.timeline.listeners.TimelineUserInteractionListener
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor's view is the root split whose layout items are flattened. A null view yields an
 * empty list.
 */
class SplitViewViewModel(private val view: View?) : ViewModel(), TimelineUserInteractionListener, TimeChangedListener {

    private var multiviewPlaybackControls: MultiviewPlaybackControls? = null

    /**
     * Starts empty, so observers see an empty list before the fetch finishes. A failed fetch also
     * resets it to empty.
     */
    val splitViews = MutableLiveData<MutableList<ViewItemInfo>>().apply { value = mutableListOf() }
    var systemData: SystemData? = null
    /**
     * Seeded from the flag shared on VideoPagerBaseActivity. onResume and togglePlaybackMode keep
     * the two in step.
     */
    val isInPlaybackMode = MutableLiveData<Boolean>().apply { value = VideoPagerBaseActivity.isVideoModeInPlayback }

    val streamViewUpdate = MutableLiveData<Unit>()

    /**
     * The disabled play icon matches the initial NOTHING_TO_PLAY state.
     */
    val playPauseButtonIcon = MutableLiveData<Drawable>().apply { value = getDrawableIcon(R.drawable.ic_play_disabled) }
    val playPauseButtonEnabled = MutableLiveData<Boolean>().apply { value = false }

    val isJumpToPreviousEnabled = MutableLiveData<Boolean>().apply { value = false }
    val isJumpToNextEnabled = MutableLiveData<Boolean>().apply { value = false }

    val isLoadingForPreviousEvent = MutableLiveData<Boolean>().apply { value = false }
    val isLoadingForNextEvent = MutableLiveData<Boolean>().apply { value = false }

    val onClickCalendar = MutableLiveData<Unit>()
    /**
     * Drives the play/pause toggle. Only PAUSED leads to play, so a click in NOTHING_TO_PLAY or
     * PLAYING pauses.
     */
    private var playbackState: PlaybackState = PlaybackState.NOTHING_TO_PLAY

    /**
     * Filled by setupData. Until then, every layout lookup returns null.
     */
    private var viewsRawList: List<View>? = null
    /**
     * True from onUserInteractionStarted until onTimelineStopped. It gates scrub-frame requests in
     * onTimeChanged.
     */
    private var timelineInteraction = false


    /**
     * Attaching controls puts both jump buttons into loading. Their enabled flags stay as they
     * were until the controls report ENABLED or DISABLED.
     */
    fun setPlayback(multiviewPlaybackControls: MultiviewPlaybackControls?) {
        this.multiviewPlaybackControls = multiviewPlaybackControls
        updateJumpToPreviousState(JumpState.LOADING)
        updateJumpToNextState(JumpState.LOADING)
    }

    fun setLive() {
        multiviewPlaybackControls = null
    }

    fun onCalendarButtonClick() {
        onClickCalendar.postValue(Unit)
    }

    fun onPlayPauseButtonClick() {
        // The local state and icon change before the controls are called. With no controls
        // attached, only the button changes.
        if (playbackState == PlaybackState.PAUSED) {
            updatePlaybackState(PlaybackState.PLAYING)
            multiviewPlaybackControls?.play()
        } else {
            updatePlaybackState(PlaybackState.PAUSED)
            multiviewPlaybackControls?.pause()
        }
    }

    fun onJumpToNextButtonClick() = multiviewPlaybackControls?.jumpToNext()

    fun onJumpToPreviousButtonClick() = multiviewPlaybackControls?.jumpToPrevious()

    fun updatePlaybackState(playbackState: PlaybackState) {
        this.playbackState = playbackState
        when (playbackState) {
            PlaybackState.NOTHING_TO_PLAY -> {
                playPauseButtonEnabled.postValue(false)
                playPauseButtonIcon.postValue(getDrawableIcon(R.drawable.ic_play_disabled))
            }
            PlaybackState.PAUSED -> {
                // Logged for both PAUSED and PLAYING with the item count, which is null if the
                // list was never set.
                AnalyticsViews.logSplitViewPlaybackStartUpTime(splitViews.value?.size)
                playPauseButtonEnabled.postValue(true)
                playPauseButtonIcon.postValue(getDrawableIcon(R.drawable.ic_play))
            }
            PlaybackState.PLAYING -> {
                AnalyticsViews.logSplitViewPlaybackStartUpTime(splitViews.value?.size)
                playPauseButtonEnabled.postValue(true)
                playPauseButtonIcon.postValue(getDrawableIcon(R.drawable.ic_pause))
            }
        }
    }

    fun updateJumpToPreviousState(state: JumpState) {
        updateJumpState(isLoadingForPreviousEvent, isJumpToPreviousEnabled, state)
    }

    fun updateJumpToNextState(state: JumpState) {
        updateJumpState(isLoadingForNextEvent, isJumpToNextEnabled, state)
    }

    private fun updateJumpState(
        isLoadingForEvent: MutableLiveData<Boolean>,
        isJumpToEnabled: MutableLiveData<Boolean>,
        state: JumpState
    ) {
        when (state) {
            JumpState.ENABLED -> {
                isLoadingForEvent.postValue(false)
                isJumpToEnabled.postValue(true)
            }
            JumpState.DISABLED -> {
                isLoadingForEvent.postValue(false)
                isJumpToEnabled.postValue(false)
            }
            // LOADING leaves the enabled flag untouched, so a button keeps its last enabled state
            // while it loads.
            JumpState.LOADING -> {
                isLoadingForEvent.postValue(true)
            }
        }
    }

    private fun setupSplitViews(): MutableList<ViewItemInfo> =
        mutableListOf<ViewItemInfo>().also { addItemsFromViewChildren(view, it) }

    /**
     * Recursive method to find all supported views in split views.
     */
    private fun addItemsFromViewChildren(view: View?, splitViews: MutableList<ViewItemInfo>) {
        // Depth-first walk in layout order. A VideoSource adds the camera from systemData whose
        // cameraId matches the linked view, so it is skipped while systemData is null. A WebPage
        // adds the linked view itself. A Split recurses, which flattens nested splits. Other types
        // are ignored, and duplicates are kept.
        view?.splitParameters?.layoutItems?.forEach { child ->
            when (child.viewType) {
                "VideoSource" -> {
                    val childView = findViewForLayoutItem(child)
                    systemData?.cameras?.firstOrNull { it.cameraId == childView?.videoSourceParameters?.cameraId }
                        ?.let {
                            splitViews.add(it)
                        }
                }
                "WebPage" -> findViewForLayoutItem(child)
                    ?.let {
                        splitViews.add(it)
                    }
                "Split" -> addItemsFromViewChildren(findViewForLayoutItem(child), splitViews)
            }
        }
    }

    private fun findViewForLayoutItem(layoutItem: LayoutItem): View? {
        // Takes the first view whose viewId matches. A missing match is logged at debug level and
        // gives null.
        val view = viewsRawList?.filter { it.viewId == layoutItem.viewId }
        return if (!view.isNullOrEmpty()) {
            view[0]
        } else {
            AxisLog.d("The child ${layoutItem.viewId} is missing a valid link to a view. Could be that it's not supported yet.")
            null
        }
    }

    fun togglePlaybackMode(): Boolean {
        // Returns false without toggling while the flag is still unset. Otherwise it flips both
        // the shared flag and the LiveData and returns the new value. For example, if playback was
        // true, the result is false.
        val isVideoModeInPlayback = isInPlaybackMode.value ?: return false
        AnalyticsViews.startMeasuringPlaybackStartUpTime()
        VideoPagerBaseActivity.isVideoModeInPlayback = !isVideoModeInPlayback
        isInPlaybackMode.postValue(!isVideoModeInPlayback)
        return !isVideoModeInPlayback
    }

    fun setupData(systemData: SystemData) {
        // Compared by equality. Repeating setup with equal data refreshes the list but does not
        // log it again.
        val shouldLog = systemData != this.systemData
        this.systemData = systemData
        val repository = ViewAcsApiRepository(
            systemData.system,
            AcsApiDataSource(AcsApiServiceImpl.getService(systemData.system, systemData.system.fingerprint, null)),
            viewModelScope
        )
        // Any exception from the fetch or the layout walk is logged and clears the list, so stale
        // items are not shown.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            AxisLog.e("Unable to fetch views", throwable)
            splitViews.postValue(mutableListOf())
        }
        viewModelScope.launch(coroutineExceptionHandler) {
            // Assigned before setupSplitViews runs, because findViewForLayoutItem reads it.
            viewsRawList = withContext(Dispatchers.IO) { repository.getViews(ViewAcsApiRepository.CacheUsePolicy.CACHE) }
            setupSplitViews().run {
                splitViews.postValue(this)
                if (shouldLog) AnalyticsViews.logSplitViewInfo(this)
            }
        }
    }

    fun onResume() {
        // Re-syncs the view model in case another screen changed the shared flag while this one
        // was paused.
        if (isInPlaybackMode.value != VideoPagerBaseActivity.isVideoModeInPlayback) {
            isInPlaybackMode.postValue(VideoPagerBaseActivity.isVideoModeInPlayback)
        }
    }

    private fun getDrawableIcon(@DrawableRes iconId: Int) = ContextCompat.getDrawable(AcsApplication.context, iconId)

    override fun onUserInteractionStarted() {
        timelineInteraction = true
        multiviewPlaybackControls?.timelineScrollStarted()
    }

    override fun onTimelineZoomed() {}

    /**
     * Measuring starts before the controls resume after the scroll. Clearing the flag afterwards
     * stops scrub requests from later time changes.
     */
    override fun onTimelineStopped() {
        AnalyticsViews.startMeasuringPlaybackStartUpTime()
        multiviewPlaybackControls?.timelineScrollEnded()
        timelineInteraction = false
    }

    override fun onTimelineAnimationStopped() {
        multiviewPlaybackControls?.timelineAnimationStopped()
    }

    override fun onTimelineScrolled(scrollDistance: Int) {}

    /**
     * Only times that change during a user drag request scrub frames. Other time updates are
     * ignored.
     */
    override fun onTimeChanged(timeInMillis: Long) {
        if (timelineInteraction) {
            multiviewPlaybackControls?.requestScrubFrames(timeInMillis)
        }
    }

    override fun onEndTimeReached() {}

    override fun onTimelineClick(startInMillis: Long, endInMillis: Long) {}

}
