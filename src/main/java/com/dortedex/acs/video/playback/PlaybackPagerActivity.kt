/*
 * Shows recorded video in a pager with one page per camera from the intent's bundle, and wires
 * shared toolbars, the timeline, a gesture detector and the frame-step controls into whichever
 * page is current. onCreate reads the camera list and index, loads the system record from the
 * database while blocking, and stops with a dialog if there is none. Otherwise it builds the
 * toolbars, the frame-step model and the gesture detector before attaching the adapter and the
 * page listener. Each page selection goes through setActivePage, which deactivates the previous
 * fragment, instantiates the new one and, in a posted step, hands it the shared views, timestamp
 * and a fresh scrubbing cache. A long press starts slow motion and export mode turns swiping off,
 * until motion ends or export mode is switched off.
 */
package com.dortedex.acs.video.playback

import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsConnectionSubtype
import com.dortedex.acs.analytics.events.AnalyticsPlayback
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.databinding.ActivityPagerPlaybackBinding
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.acs.helpers.DialogHelper
import com.dortedex.acs.helpers.RemoteDataUsageDialogHelper
import com.dortedex.acs.settings.SettingsPrefsHelper
import com.dortedex.acs.video.DynamicToolbar
import com.dortedex.acs.video.VideoPagerAdapter
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.acs.video.live.LivePagerActivity
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.ScrubbingCache
import com.dortedex.lib.streaming.ui.MotionActionListener
import com.dortedex.lib.streaming.ui.OnTapListener
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Activity for playback of recordings, one camera per page.
 */
class PlaybackPagerActivity : VideoPagerBaseActivity(), PlaybackFragment.ExportModeListener {

    /**
     * Filled from the intent bundle in onCreate. It stays empty when the bundle or the list is
     * missing, which skips the system lookup and ends in the not-found dialog.
     */
    private var cameraList: List<Camera> = emptyList()
    /**
     * Loaded once in onCreate, and null means setup stopped early. Its credentials decide in
     * setActivePage whether pages play or the authentication-failed dialog shows.
     */
    private var system: SystemInfo? = null
    /**
     * Cleared in onDestroy, so callbacks that arrive afterwards return early at their null checks.
     */
    private var binding: ActivityPagerPlaybackBinding? = null
    /**
     * Holds -1 when the intent has no timestamp. The same value is passed to every fragment that
     * setActivePage activates, not only the first one.
     */
    private var timestamp: Long = -1
    private var videoGestureDetector: GestureDetector? = null
    /**
     * Replaced by a new cache on each page activation, so frames cached for one camera are not
     * reused for another. onTrimMemory clears whichever cache is current.
     */
    private var scrubbingCache: ScrubbingCache = ScrubbingCache()
    private var frameStepViewModel: FrameStepViewModel? = null
    /**
     * Read from shared preferences when the activity is constructed, so the PiP choice outlives
     * the activity. The toolbar toggle writes it back.
     */
    private var isLivePipActive: Boolean = SharedPrefsHelper.getInstance().shouldShowLivePiP
    private var playbackFragment: PlaybackFragment? = null
    /**
     * Set only by a long press that the frame-step controls did not consume. stopSlowMotion checks
     * it so that motion up or cancel events from ordinary touches do nothing.
     */
    internal var longPressSlowMotionInitiated: Boolean = false

    /**
     * Handed to the active fragment. Both up and cancel end slow motion, so an interrupted long
     * press still turns swiping back on.
     */
    private val motionActionListener = object : MotionActionListener {
        override fun motionUp() = stopSlowMotion()
        override fun motionCancel() = stopSlowMotion()
    }

    /**
     * Every path returns false, including the early exits when the pager or the fragment is not
     * ready.
     */
    private val toolbarClickListener = Toolbar.OnMenuItemClickListener { item ->
        when(item.itemId) {
            R.id.video_live_action_button -> {
                val viewPager = viewPager ?: return@OnMenuItemClickListener false
                switchToLiveActivity(this, cameraList, viewPager.currentItem)
                AnalyticsPlayback.logDidGoToLiveView()
            }
            R.id.video_live_pip_action_button -> {
                val playbackFragment = playbackFragment ?: return@OnMenuItemClickListener false
                // The state is flipped first, and that one value then drives the icon, the
                // fragment and the stored preference, so the three cannot disagree.
                isLivePipActive = !isLivePipActive
                enableLivePipIcon(isLivePipActive, item)
                playbackFragment.enableLivePip(isLivePipActive)
                //set preference with value of new active status.
                SharedPrefsHelper.getInstance().shouldShowLivePiP = isLivePipActive
                AnalyticsPlayback.logToggleLivePip(isLivePipActive)
            }
        }
        false
    }

    /**
     * Does nothing once binding is cleared. Only the top toolbar's visibility is checked, and the
     * bottom tool area is set to match it.
     */
    private val onTapListener = OnTapListener {
        val binding = binding ?: return@OnTapListener
        AxisLog.v("Toggling toolbar visibility.")
        val isToolbarVisible = topToolbar.visibility == View.VISIBLE
        if(isToolbarVisible) {
            topToolbar.startAnimation(AnimationUtils
                .loadAnimation(this@PlaybackPagerActivity, R.anim.fade_and_slide_out_top))
            binding.bottomToolArea.startAnimation(AnimationUtils
                .loadAnimation(this@PlaybackPagerActivity, R.anim.fade_and_slide_out_bottom)
            )
            topToolbar.visibility = View.GONE
            binding.bottomToolArea.visibility = View.GONE
            AnalyticsPlayback.logFullscreenEnter()
        } else {
            topToolbar.startAnimation(AnimationUtils
                .loadAnimation(this@PlaybackPagerActivity, R.anim.fade_and_slide_in_top))
            binding.bottomToolArea.startAnimation(AnimationUtils
                .loadAnimation(this@PlaybackPagerActivity, R.anim.fade_and_slide_in_bottom)
            )
            topToolbar.visibility = View.VISIBLE
            binding.bottomToolArea.visibility = View.VISIBLE
            AnalyticsPlayback.logFullscreenExit()
        }
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            // Indexes cameraList directly, which relies on the adapter having been built from this
            // same list, so positions line up.
            AxisLog.d("New page selected, position: "+position+" camera: "+cameraList[position].toString())
            setActivePage(position)
            if (!isNewIntent()) {
                AnalyticsPlayback.logSwipe()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Chooses between the two icons so the button reflects isLivePipActive. It is called at setup
     * and after each toggle.
     */
    private fun enableLivePipIcon(isLivePipActive: Boolean, item: MenuItem) {
        if(isLivePipActive){
            item.setIcon(R.drawable.ic_live_view_pip_active)
        }  else {
            item.setIcon(R.drawable.ic_live_view_pip_inactive)
        }
    }

    /** Called when the activity is first created. */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPressed()
                }
            }
        )
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pager_playback)
        // Get the camera list that we want to show in the pager.
        val cameraBundle = intent.getBundleExtra(EXTRA_CAMERA_BUNDLE)
        cameraBundle?.let { bundle ->
            val cameraList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From TIRAMISU on, the typed getter is used, and older versions fall back to the
                // deprecated one. Either can return null, which leaves cameraList empty.
                bundle.getParcelableArrayList(EXTRA_CAMERA_LIST, Camera::class.java)
            } else {
                @Suppress("DEPRECATION")
                bundle.getParcelableArrayList<Camera>(EXTRA_CAMERA_LIST)
            }
            cameraList?.let {
                this.cameraList = it
            }
        }
        // The index of the camera to show in the pager.
        var cameraIndex = intent.getIntExtra(EXTRA_CAMERA_INDEX, 0)

        // cameraIndex is not range-checked, so the intent must carry an index inside the list.
        if(cameraList.isNotEmpty()) {
            val camera = cameraList[cameraIndex]
            // Blocks the calling thread until the DAO's flow emits its first value. The result is
            // null when no system matches the camera's systemDatabaseId.
            system = runBlocking(Dispatchers.IO) {
                getSystemDao().getSystemWithDatabaseId(camera.systemDatabaseId)?.first()?.toSystemInfo()
            }
        }

        // Runs before the system check, so the deep-link session is finished even when the
        // not-found dialog follows.
        if (LinkSessionHandler.isApplicationStartedThroughDeepLink) {
            AxisLog.i("Starting playback from deep link")
            LinkSessionHandler.deepLinkingFinished()
        }

        // If the system from DB is null, we have nothing to show but an error message.
        if (system == null) {
            // Returning here leaves the toolbars, the pager and the timeline unconfigured, and
            // only the dialog is shown.
            AxisLog.e("Failed to find system, have nothing to show but a dialog.")
            DialogHelper.showSystemNotFoundDialog(this)
            return
        }
        // The timestamp to jump to.
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, -1)

        topToolbar = findViewById(R.id.top_toolbar)
        topToolbar.setNavigationIcon(R.drawable.ic_close)
        topToolbar.inflateMenu(R.menu.menu_playback_top)
        topToolbar.setOnMenuItemClickListener(toolbarClickListener)
        topToolbar.setNavigationOnClickListener(navigationOnClickListener)
        // The data-usage item is made visible and clickable only for systems with remote access.
        // Otherwise it is left as the menu declares it.
        dataUsageButton = topToolbar.menu.findItem(R.id.video_data_usage_button)
        dataUsageButton?.let { dataUsage ->
            if (system!!.hasRemoteAccess()) {
                dataUsage.isVisible = true
                dataUsage.setOnMenuItemClickListener { item ->
                    RemoteDataUsageDialogHelper.showDialog(layoutInflater, this@PlaybackPagerActivity, item.isChecked)
                    true
                }
            }
        }
        val livePipButton: MenuItem = topToolbar.menu.findItem(R.id.video_live_pip_action_button)
        // Sets the initial PiP icon from the preference loaded at construction, before the user
        // has toggled anything.
        enableLivePipIcon(isLivePipActive, livePipButton)

        val toolbar = findViewById<DynamicToolbar>(R.id.bottom_toolbar)
        bottomToolbar = toolbar
        toolbar.inflateMenu(R.menu.menu_playback_bottom)
        toolbar.show(5)

        val prevFrame: MotionLayout = findViewById(R.id.framestep_prev)
        val nextFrame: MotionLayout = findViewById(R.id.framestep_next)

        // playbackFragment is still null at this point. setActivePage supplies each activated
        // fragment later through setPlaybackFragment.
        val frameStepViewModel = FrameStepViewModel(prevFrame, nextFrame, playbackFragment)
        this.frameStepViewModel = frameStepViewModel

        videoGestureDetector = GestureDetector(
            this,
            object : GestureDetector.SimpleOnGestureListener() {
                // The frame-step controls get the tap first. Only a tap they do not handle toggles
                // the toolbars, and it always reports as consumed.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    // Give event to the framestep early since clicks on the framesteps
                    // also triggers the active video view
                    // Only send click event to toolbar if the click was not on framesteps
                    if (!frameStepViewModel.handleEvent(e)) {
                        onTapListener.onTap()
                    }
                    return true
                }

                // A long press outside the frame-step controls starts slow motion and freezes
                // swiping. motionActionListener undoes both.
                override fun onLongPress(e: MotionEvent) {
                    if (!frameStepViewModel.handleEvent(e)) {
                        longPressSlowMotionInitiated = true
                        binding?.videoPager?.setSwipeEnabled(false)
                        playbackFragment?.slowMotion(true)
                    }
                }
            }
        )

        // Setup the viewpager and its adapter.
        val videoPagerAdapter = VideoPagerAdapter(supportFragmentManager, cameraList, PlaybackFragment::class.java)
        // The adapter is built from the same cameraList that the page listener and setActivePage
        // index into.
        this.videoPagerAdapter = videoPagerAdapter
        viewPager = binding?.videoPager
        binding?.videoPager?.adapter = videoPagerAdapter
        binding?.videoPager?.currentItem = cameraIndex
        binding?.videoPager?.addOnPageChangeListener(onPageChangeListener)

        // Provide our device's time zone to the timeline view if we should not show server time
        if (SettingsPrefsHelper.useServerTimeZone()) {
            binding?.timeline?.timeZone = TimeZone.getTimeZone(system!!.timeZone)
        } else {
            binding?.timeline?.timeZone = TimeZone.getDefault()
        }

        // Runs last, once system is known to be non-null; onDestroy unregisters it.
        AnalyticsConnectionSubtype.setupConnectionSubtype(system!!)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Set timeline height
        binding?.timeline?.layoutParams?.height = resources.getDimensionPixelSize(R.dimen.timeline_height)
    }

    override fun onSetExportMode(exportMode: Boolean) {
        // Export mode and slow motion both switch swiping with setSwipeEnabled. Whichever ends
        // first turns swiping back on, whatever the other's state.
        binding?.videoPager?.setSwipeEnabled(!exportMode)
    }

    public override fun onPause() {
        // Saves the timeline's center and width before the base pause runs.
        binding?.timeline?.saveCenterTimeAndWidth()
        super.onPause()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Frame-step cleanup and clearing the binding happen after super.onDestroy.
        frameStepViewModel?.destroy()
        binding = null
        AnalyticsConnectionSubtype.unregisterConnectionSubtype()
    }

    /**
     * Activates the page at position. A null pager or binding aborts it, and a system without
     * credentials hides the pager and timeline and shows a dialog instead.
     */
    override fun setActivePage(position: Int) {
        val viewPager = viewPager
        if (viewPager == null) {
            AxisLog.e("The viewPager is null, returning")
            return
        }

        val binding = binding ?: return

        // A null system also counts as having no credentials here, so it takes the else branch.
        if (system?.hasCredentials() == true) {

            binding.timeline.cancelTimeboxes()
            setToolbarTitle(cameraList[position].name)

            // The previously active fragment is deactivated before the new one is fetched, so the
            // shared toolbars and timeline are bound to one fragment at a time.
            playbackFragment?.deactivateFragment()
            videoPagerAdapter?.let { adapter ->
                val fragment = adapter.instantiateItem(viewPager, position) as PlaybackFragment

                playbackFragment = fragment
                frameStepViewModel?.setPlaybackFragment(fragment)

                val bottomToolbar = bottomToolbar
                val videoGestureDetector = videoGestureDetector
                if (bottomToolbar != null && videoGestureDetector != null) {
                    // setActive is deferred to a later pass of the UI thread's message queue
                    // rather than called while the pager is handling the selection.
                    viewPager.post {
                        scrubbingCache = ScrubbingCache()
                        fragment.setActive(
                                bottomToolbar,
                                topToolbar,
                                binding.timeline,
                                onTapListener,
                                timestamp,
                                videoGestureDetector,
                                motionActionListener,
                                scrubbingCache,
                                isLivePipActive)
                    }
                }
            }
        } else {
            // The title is cleared and the video and timeline are hidden, so only the
            // authentication dialog remains usable.
            setToolbarTitle("")
            viewPager.visibility = View.GONE
            binding.timeline.visibility = View.GONE
            DialogHelper.showFailedToAuthenticateDialog(this@PlaybackPagerActivity)
        }
    }

    private fun handleBackPressed(){
        // finish() runs when there is no active fragment (or its onBackPressed yields null);
        // otherwise the fragment handles back. The fade transition is applied in both cases.
        playbackFragment?.onBackPressed() ?: finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(OVERRIDE_TRANSITION_CLOSE, R.anim.activity_fade_in, R.anim.activity_fade_out)
        }
        else {
            // deprecated method but needed for versions below API lvl 34
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        }

    }

    private fun stopSlowMotion() {
        val binding = binding ?: return
        // The flag keeps this from re-enabling swiping or ending slow motion that a long press did
        // not start.
        if(longPressSlowMotionInitiated) {
            binding.videoPager.setSwipeEnabled(true)
            longPressSlowMotionInitiated = false
            playbackFragment?.slowMotion(false)
        }
    }

    private fun setToolbarTitle(title: String) {
        // Clears the toolbar's built-in title so that only the custom toolbar_title view shows
        // text.
        topToolbar.setTitle(null)
        val titleView = topToolbar.findViewById<View>(R.id.toolbar_title) as TextView
        titleView.text = title
    }

    override fun onTrimMemory(level: Int) {
        AxisLog.d("Memory was low, clearing scrubbing cache.")
        // Clears only the current scrubbing cache. A new one is created on the next page
        // activation anyway.
        scrubbingCache.clearCache()
        super.onTrimMemory(level)
    }

    companion object {
        /**
         * Clears the playback video mode flag before switching to LivePagerActivity, keeping the
         * same cameras and index.
         */
        fun switchToLiveActivity(activity: Activity, cameras: List<Camera>, cameraIndex: Int) {
            setVideoModeInPlayback(false)
            switchToVideoActivity(activity, LivePagerActivity::class.java, cameras, cameraIndex)
        }
    }

}
