package com.dortedex.acs.video.live

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsConnectionSubtype
import com.dortedex.acs.analytics.events.AnalyticsLiveView
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfo
import com.dortedex.acs.databinding.ActivityPagerLiveBinding
import com.dortedex.acs.deeplink.LinkSessionHandler
import com.dortedex.acs.helpers.DialogHelper
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.helpers.RemoteDataUsageDialogHelper
import com.dortedex.acs.helpers.UpdateServerDialogs
import com.dortedex.acs.video.DynamicToolbar
import com.dortedex.acs.video.VideoPagerAdapter
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.acs.video.playback.PlaybackPagerActivity
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.streaming.ui.OnTapListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Display multiple cameras inside a [ViewPager]. Each page shows a single camera and
 * enables PTZ for cameras supporting it and have PTZ enabled in the settings.
 */
class LivePagerActivity : VideoPagerBaseActivity() {
    private var system: SystemInfo? = null
    private var cameraList: List<Camera> = listOf()
    private var liveFragment: LiveFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered before any early return, so back presses are forwarded even
        // when only the error dialog is shown.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        })

        val binding: ActivityPagerLiveBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_pager_live)

        // Load data from intent.
        val arguments = intent.getBundleExtra(EXTRA_CAMERA_BUNDLE)
        if (arguments != null) {
            // API 33 and later use the type-safe overload. Older versions need the deprecated one.
            val retrievedCameraList: ArrayList<Camera>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelableArrayList(EXTRA_CAMERA_LIST, Camera::class.java)
            } else {
                @Suppress("DEPRECATION")
                arguments.getParcelableArrayList(EXTRA_CAMERA_LIST)
            }

            if (retrievedCameraList != null) {
                cameraList = retrievedCameraList
            }
        }

        val cameraIndex = intent.getIntExtra(EXTRA_CAMERA_INDEX, 0)
        if (cameraList.isNotEmpty()) {
            val camera = cameraList[cameraIndex]
            // This blocks onCreate until the database emits its first value. Only that first
            // emission is used; later updates to the system are not observed.
            system = runBlocking(Dispatchers.IO) {
                systemDao.getSystemWithDatabaseId(camera.systemDatabaseId)?.first()?.toSystemInfo()
            }
        }

        if (LinkSessionHandler.isApplicationStartedThroughDeepLink) {
            AxisLog.i("Starting live from deep link")
            // Disable this deep link tracking.
            LinkSessionHandler.deepLinkingFinished()
        }
        // A local copy lets the mutable property be smart-cast to non-null for the rest of
        // onCreate.
        val system = this.system
        // Returning here skips postponeEnterTransition and the whole pager setup, so viewPager
        // stays null and setActivePage exits at its null check.
        if (system == null) {
            AxisLog.e("Failed to find system, have nothing to show but a dialog.")
            DialogHelper.showSystemNotFoundDialog(this)
            return
        }

        // Postpone the enter transition until the first page has been activated.
        postponeEnterTransition()

        // Top toolbar.
        topToolbar = findViewById(R.id.top_toolbar)
        topToolbar.setNavigationIcon(R.drawable.ic_close)
        topToolbar.inflateMenu(R.menu.menu_live_top)

        // Add listener to data usage button.
        dataUsageButton = topToolbar.menu.findItem(R.id.video_data_usage_button)
        dataUsageButton?.apply {
            // Without remote access the button keeps the visibility it was inflated with. It is
            // only made visible, with its click listener, when remote access is available.
            if (!system.hasRemoteAccess()) {
                return@apply
            }

            isVisible = true
            setOnMenuItemClickListener { item ->
                RemoteDataUsageDialogHelper.showDialog(
                    layoutInflater, this@LivePagerActivity, item.isChecked
                )
                true
            }
        }

        // Set listeners to the toolbar.
        topToolbar.setOnMenuItemClickListener(toolbarClickListener)
        topToolbar.setNavigationOnClickListener(navigationOnClickListener)

        // Bottom toolbar.
        val toolbar: DynamicToolbar = findViewById(R.id.bottom_toolbar)
        bottomToolbar = toolbar
        toolbar.inflateMenu(R.menu.menu_live_bottom)
        toolbar.show(5)

        // Add special debug controls.
        if (FeatureVisibilityHelper.isDebugBuild()) {
            toolbar.menu.findItem(R.id.video_link_video_action_button).isVisible = true
        }

        // Initiate the videoPagerAdapter, viewPager and their listeners.
        videoPagerAdapter = VideoPagerAdapter(
            supportFragmentManager, cameraList, LiveFragment::class.java
        )

        val videoPager = binding.videoPager
        viewPager = videoPager
        videoPager.adapter = videoPagerAdapter
        // The current item is set before the page change listener is added, so this initial
        // selection does not reach onPageSelected and is not logged as a swipe.
        videoPager.currentItem = cameraIndex
        videoPager.addOnPageChangeListener(onPageChangeListener)

        // In case a software update occurred, check if the user should be prompted anything.
        UpdateServerDialogs.showNeededDialogsInLiveview(
            this, supportFragmentManager, system
        )

        // Start tracking connection subtype
        AnalyticsConnectionSubtype.setupConnectionSubtype(system)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stop tracking connection subtype
        AnalyticsConnectionSubtype.unregisterConnectionSubtype()
    }

    /**
     * Mark the live fragment on the selected position to be active.
     */
    override fun setActivePage(position: Int) {
        val viewPager = viewPager
        if (viewPager == null) {
            AxisLog.e("The viewPager is null, returning")
            return
        }

        // Without a system with credentials nothing can be shown.
        val system = this.system
        // The pager is hidden and the title cleared, so nothing from another page stays on screen
        // behind the dialog.
        if (system == null || !system.hasCredentials()) {
            setToolbarTitle("")
            viewPager.visibility = View.INVISIBLE
            DialogHelper.showFailedToAuthenticateDialog(this)
            return
        }

        // User switched to a new page. Update toolbar title based on the new page.
        setToolbarTitle(cameraList[position].name)

        // If ptz mode persistence is enabled, show toolbars on page change.
        if (cameraList[position].hasPtzAccess &&
            SharedPrefsHelper.getInstance().ptzMode) {
            showTopToolbar(true)
            showBottomToolbar(true)
        }

        // Disable the old live fragment before assigning the new.
        liveFragment?.deactivateFragment()

        // Activate the fragment at the selected position.
        videoPagerAdapter?.let {
            liveFragment = it.instantiateItem(viewPager, position) as LiveFragment
            // A null fragment returns from setActivePage itself, which also skips
            // startPostponedEnterTransition.
            val fragment = liveFragment ?: return
            bottomToolbar?.let { toolbar ->
                viewPager.post {
                    fragment.setActive(toolbar, onTapListener, liveFragmentListener)
                }
            }
        }

        // And start the transition animation (this will only do something the first time).
        startPostponedEnterTransition()
    }

    /**
     * Forward the back press to the live fragment, or finish when no live page is shown (only a
     * dialog), and set the closing transition.
     */
    private fun handleBackPressed() {
        liveFragment?.onBackPressed() ?: finish()
        // API 34 and later use overrideActivityTransition for the close animation. Older versions
        // fall back to the deprecated overridePendingTransition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                OVERRIDE_TRANSITION_CLOSE,
                R.anim.activity_fade_in,
                R.anim.activity_fade_out
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
        }
    }

    /**
     * The OnMenuItemClickListener for the toolbar.
     */
    private val toolbarClickListener = Toolbar.OnMenuItemClickListener { item: MenuItem ->
        val itemId = item.itemId

        // View playback was requested.
        if (itemId == R.id.video_playback_action_button) {
            // Without a pager no camera index is known, so playback is not started.
            val viewPager = viewPager ?: return@OnMenuItemClickListener false

            // Send analytics event.
            AnalyticsLiveView.logDidGoToPlaybackView()

            // Switch to the new activity.
            switchToPlaybackActivity(
                this@LivePagerActivity,
                cameraList,
                viewPager.currentItem
            )
        }
        // False is returned for every item, including after playback is started, so the click is
        // never reported as consumed.
        false
    }

    /**
     * OnTapListener responsible for toggling the toolbars when the surface view is tapped.
     */
    private val onTapListener = OnTapListener {
        AxisLog.d("Toggling toolbar visibility.")
        // Only the top toolbar's visibility decides the toggle, and the bottom toolbar follows it.
        // Fullscreen entry and exit are logged to match.
        if (topToolbar.visibility == View.VISIBLE) {
            showTopToolbar(false)
            showBottomToolbar(false)

            AnalyticsLiveView.logFullscreenEnter()
        } else {
            showTopToolbar(true)
            showBottomToolbar(true)

            AnalyticsLiveView.logFullscreenExit()
        }
    }

    /**
     * Listener showing the bottom toolbar while the child fragment is visible and hiding it
     * otherwise.
     */
    private val liveFragmentListener: LiveFragment.LiveFragmentListener =
        object : LiveFragment.LiveFragmentListener {

            override fun onChildFragmentVisible(isVisible: Boolean) {
                // The bottom toolbar's visibility follows the child fragment's visibility.
                showBottomToolbar(isVisible)
            }
        }

    /**
     * Activate the selected page and log swipes that were not caused by a new intent.
     */
    private val onPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                AxisLog.d("New page selected, position: $position camera: ${cameraList[position]}")
                setActivePage(position)
                // Page selections caused by a new intent are not counted as user swipes.
                if (!isNewIntent) {
                    AnalyticsLiveView.logSwipe()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }

    /** 
     * Show or hide the top toolbar with an animation.
     */
    private fun showTopToolbar(show: Boolean) {
        // Checking the current visibility makes repeated calls do nothing, so a running animation
        // is not restarted. A toolbar that is INVISIBLE matches neither branch.
        if (show && topToolbar.visibility == View.GONE) {
            val fadeAndSlideInTop = AnimationUtils.loadAnimation(
                this@LivePagerActivity, R.anim.fade_and_slide_in_top
            )
            topToolbar.startAnimation(fadeAndSlideInTop)
            // The animation is started before the visibility changes, so the hide animation still
            // plays while the view goes GONE.
            topToolbar.setVisibility(View.VISIBLE)
        } else if (!show && topToolbar.visibility == View.VISIBLE) {
            val fadeAndSlideOutTop = AnimationUtils.loadAnimation(
                this@LivePagerActivity, R.anim.fade_and_slide_out_top
            )
            topToolbar.startAnimation(fadeAndSlideOutTop)
            topToolbar.setVisibility(View.GONE)
        }
    }

    /** 
     * Show or hide the bottom toolbar with an animation.
     */
    private fun showBottomToolbar(show: Boolean) {
        bottomToolbar?.let {
            if (show && it.visibility == View.GONE) {
                val fadeAndSlideInBottom = AnimationUtils.loadAnimation(
                    this@LivePagerActivity, R.anim.fade_and_slide_in_bottom
                )
                // The shared listener disables the presets button while the toolbar slides in.
                fadeAndSlideInBottom.setAnimationListener(bottomToolbarAnimationListener)
                it.startAnimation(fadeAndSlideInBottom)
                it.visibility = View.VISIBLE
            } else if (!show && it.visibility == View.VISIBLE) {
                val fadeAndSlideOutBottom = AnimationUtils.loadAnimation(
                    this@LivePagerActivity, R.anim.fade_and_slide_out_bottom
                )
                fadeAndSlideOutBottom.setAnimationListener(bottomToolbarAnimationListener)
                it.startAnimation(fadeAndSlideOutBottom)
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Animation listener disabling the PTZ presets button of the bottom toolbar while the
     * toolbar is animating.
     */
    private val bottomToolbarAnimationListener: Animation.AnimationListener =
        object : Animation.AnimationListener {

            // The presets button cannot be tapped while the toolbar is moving. It is enabled again
            // when the animation ends.
            override fun onAnimationStart(animation: Animation) {
                bottomToolbar?.apply {
                    menu.findItem(R.id.video_ptz_presets_action_button).isEnabled = false
                }
            }

            override fun onAnimationEnd(animation: Animation) {
                bottomToolbar?.apply {
                    menu.findItem(R.id.video_ptz_presets_action_button).isEnabled = true
                }
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        }

    /**
     * Set the toolbar text.
     */
    private fun setToolbarTitle(title: String) {
        // Clearing the built-in title leaves only the custom TextView showing text, so the two
        // titles never both appear.
        topToolbar.setTitle(null)
        val toolbarTitle: TextView = topToolbar.findViewById(R.id.toolbar_title)
        toolbarTitle.text = title
    }

    companion object {
        /**
         * Use this method when switching from the live view to the playback view.
         *
         * @param activity The current activity.
         * @param cameras List with all cameras to go through.
         * @param cameraIndex Start showing this camera index.
         */
        fun switchToPlaybackActivity(
            activity: Activity, cameras: List<Camera>, cameraIndex: Int
        ) {
            // Playback mode is set before the new activity is launched.
            setVideoModeInPlayback(true)
            switchToVideoActivity(
                activity, PlaybackPagerActivity::class.java, cameras, cameraIndex
            )
        }
    }
}
