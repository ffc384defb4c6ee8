/*
 * Shows a grid of live camera streams for the current system, and lets the user filter it by name,
 * change its layout and open a camera's video. onCreateView builds the view model, sets up the
 * adapter and layout manager, and subscribes to the view models' data while the view is resumed or
 * started. The layout selector is a separate fragment placed over the toolbar. Its listener
 * previews a layout, saves it, or goes back to the stored layout, then scrolls back to the
 * position recorded when the selector opened. The toolbar menu has a SearchView that filters the
 * grid and a data-usage item, which is shown only for systems with remote access while search is
 * closed. onPause saves the scroll position and stops the streams, onResume starts them again, and
 * onDestroyView clears the binding, so callbacks check for it before using it.
 */
package com.dortedex.acs.navigation.multiview

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsConnectionSubtype
import com.dortedex.acs.analytics.events.AnalyticsMultiview
import com.dortedex.acs.analytics.events.AnalyticsMultiviewLayoutSelector
import com.dortedex.acs.analytics.events.AnalyticsSwitchSystem
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.Camera
import com.dortedex.acs.databinding.FragmentMultiviewBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.permission.PermissionRationaleFragment
import com.dortedex.acs.permission.PermissionRationaleViewModel
import com.dortedex.acs.permission.SupportedRationalePermission
import com.dortedex.acs.remote.notificationservice.bookkeeper.NSSubscriptionBookkeeper
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.multiview.Multiview
import com.dortedex.lib.multiview.MultiviewAdapter
import com.dortedex.lib.multiview.MultiviewLayoutConfig
import com.dortedex.lib.multiview.MultiviewLayoutManager
import com.dortedex.lib.multiview.ViewItemInfo
import com.dortedex.lib.multiview.selector.LayoutSelectorConfig
import com.dortedex.lib.multiview.selector.LayoutSelectorFragment
import com.dortedex.lib.multiview.stream.StreamView

import kotlinx.coroutines.launch

class MultiviewFragment : NavigationBaseFragment() {

    /**
     * Set in onCreateView and set to null in onDestroyView; callbacks that can run after that use
     * binding? and skip their work when it is null.
     */
    private var binding: FragmentMultiviewBinding? = null

    private lateinit var viewModel: MultiviewViewModel

    /**
     * Assigned only by setupToolbar, which onCreateView calls before the first read;
     * tryCloseLayoutSelector and the system observer push it back to the main view model.
     */
    private lateinit var toolbarContent: ToolbarContent

    /**
     * Created in onCreateView; onPause reads it directly, so it relies on onCreateView having run
     * first.
     */
    private lateinit var layoutManager: MultiviewLayoutManager

    /**
     * First visible item when the layout selector opened; updateLayout scrolls back to it after a
     * preview, save, cancel or pause. It stays 0, the top, until the selector is opened.
     */
    private var positionBeforeLayoutChange: Int = 0

    private var searchView: SearchView? = null

    /**
     * Set in onPause from whether search was expanded; onResume and setupSearchView use it to
     * reopen search and keep the keyboard listener attached.
     */
    private var reopenSearchView: Boolean = false

    private lateinit var permissionRationaleViewModel: PermissionRationaleViewModel

    /**
     * Null until onCreateMenu runs; its visibility depends on remote access and on search being
     * closed.
     */
    @VisibleForTesting
    internal var dataUsageView: MenuItem? = null

    /**
     * Opens the video pager for the clicked tile, with a shared-element transition when one is
     * possible.
     */
    private val itemCallback = object : MultiviewAdapter.MultiviewItemClickListener {
        override fun onItemClicked(viewItemInfo: ViewItemInfo, streamView: StreamView?) {
            AxisLog.d("Multiview item clicked: ${viewItemInfo.name}")

            // The non-null assertion assumes the item list has loaded before any tile can be
            // clicked.
            val cameraList = viewModel.multiviewProvider.items.value!!
            // Looks the tile up by id rather than by adapter position.
            val item = cameraList.find { camera -> camera.id == viewItemInfo.id }

            // An unknown id is logged and reported as a non-fatal error, and nothing is opened.
            if (item == null) {
                AxisLog.e("Couldn't find ${viewItemInfo.name} in camera list with ${cameraList.size} items")
                DataAnalyticsManager.getInstance()
                    .logNonFatalError(Exception("Camera not found in viewModel when clicking a multiview item"))
                return
            }

            // Nothing happens when the fragment is not attached to an activity.
            activity?.let { fragmentActivity ->
                val snapshotImageView = streamView?.getSnapshotImageView(true)
                // The options stay null, so the activity starts without the shared transition,
                // when there is no stream view or its snapshot image has no transition name.
                val options = snapshotImageView?.let { imageView ->
                    ViewCompat.getTransitionName(imageView)?.let { transitionName ->
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                            fragmentActivity,
                            imageView,
                            transitionName
                        )
                    }
                }

                // Only Camera items go to the pager, and the start index is taken from this
                // filtered list. For example, in [X, A, B] where X is not a Camera, clicking B
                // gives index 1 rather than 2.
                val cameras = cameraList.filterIsInstance<Camera>()

                VideoPagerBaseActivity.startVideoActivity(
                    fragmentActivity,
                    cameras,
                    cameras.indexOf(item),
                    options
                )
            }
        }
    }

    /**
     * Run by the adapter after filtering; it passes the view model the filtered item count (0 when
     * there is no adapter) with the no-match message resource.
     */
    private val onListFilteredCallback = Runnable {
        binding?.let { binding ->
            viewModel.multiviewAdapterUpdate(
                binding.multiview.adapter?.itemCount ?: 0,
                R.string.multiview_search_no_match
            )
        } ?: return@Runnable
    }

    /**
     * Handles the layout selector's results. Save and cancel close the selector; change only
     * previews the layout.
     */
    private val layoutSelectorChangeHandler = object : LayoutSelectorFragment.ChangeLayoutListener {
        override fun onSaveLayout(multiviewLayoutConfig: MultiviewLayoutConfig) {
            // Closing first also puts the grid's toolbar content back.
            tryCloseLayoutSelector()
            viewModel.storeCurrentLayoutConfig(multiviewLayoutConfig)

            // Analytics are logged only when system data is present.
            mainViewModel.systemData.value?.system?.let { system ->
                AnalyticsMultiviewLayoutSelector.logChangedLayout(system.nbrOfCameras, multiviewLayoutConfig)
            }
        }

        override fun onCancelLayout() {
            // Throws away any preview by applying viewModel.currentLayoutConfig again.
            tryCloseAndUpdateLayout()
        }

        override fun onChangeLayout(multiviewLayoutConfig: MultiviewLayoutConfig) {
            // Applies the layout without calling storeCurrentLayoutConfig, so a later cancel or
            // pause goes back to the stored layout.
            updateLayout(multiviewLayoutConfig)
        }
    }

    /**
     * Re-applies the stored layout whenever the view model's layoutUpdate fires.
     */
    private val layoutUpdateObserver = Observer<Unit?> {
        updateLayout(viewModel.currentLayoutConfig)
    }

    /**
     * Follows the main view model's streamsActive flag to start or stop the grid's streams; does
     * nothing once the view is destroyed.
     */
    private val streamStateObserver = Observer<Boolean> {
        binding?.multiview?.apply {
            if (it) {
                activate()
            } else {
                inactivate()
            }
        }
    }

    /**
     * Shared with the activity when attached; otherwise it falls back to a fragment-scoped
     * instance, which is a different object from the activity's.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.let { fragmentActivity -> ViewModelProvider(fragmentActivity)[MainActivityViewModel::class.java] }
            ?: ViewModelProvider(this)[MainActivityViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mainViewModel.navViewVisible(true)
        (requireActivity() as MenuHost).addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)

        viewModel = createViewModel {
            MultiviewViewModel(
                SharedPrefsHelper.getInstance().currentSystem,
                resources
            )
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_multiview, container, false)
        binding?.apply {
            lifecycleOwner = viewLifecycleOwner
            multiviewViewModel = viewModel

            // The adapter reads the items from multiviewProvider and reports clicks and filter
            // results through the two callbacks.
            multiview.adapter =
                MultiviewAdapter(viewModel.multiviewProvider, itemCallback, onListFilteredCallback, lifecycleScope, resources)
            multiview.activateGravitySnapHelper(Multiview.GravitySnap.VERTICALLY)

            // When the system name changes, the toolbar is rebuilt and pushed, and every tile is
            // rebound.
            val systemObserver = Observer<String> { systemName ->
                setupToolbar(systemName)
                mainViewModel.setToolbarContent(toolbarContent)
                multiview.adapter?.notifyDataSetChanged()
            }

            // Starts from the stored layout; it must exist before the observers and the flow below
            // call updateLayout.
            layoutManager =
                MultiviewLayoutManager(requireContext(), viewModel.currentLayoutConfig, false, 1)
            multiview.layoutManager = layoutManager

            viewModel.streamViewSystemUpdate.observe(viewLifecycleOwner, systemObserver)
            viewModel.layoutUpdate.observe(viewLifecycleOwner, layoutUpdateObserver)
            mainViewModel.streamsActive.observe(viewLifecycleOwner, streamStateObserver)

            // Collects system data only while resumed and starts again on each resume.
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    mainViewModel.systemData.collect { systemData ->
                        if (systemData == null) return@collect

                        val system = systemData.system
                        AxisLog.i(
                            "Show cameras view for ${system.loggableType} ${system.name} with id:${system.systemId}, remote id:${system.remoteSystemId}, nbr of cameras: ${system.nbrOfCameras}"
                        )

                        // Passes the new system to the view model before the toolbar's menu items
                        // are updated.
                        viewModel.onChanged(systemData)
                        AnalyticsConnectionSubtype.setupConnectionSubtype(system)

                        val hasRemoteAccess = system.hasRemoteAccess()
                        // The data-usage item is shown only with remote access and while search is
                        // closed.
                        dataUsageView?.apply {
                            isVisible = hasRemoteAccess && !isSearchViewOpen()
                        }

                        if (hasRemoteAccess) {
                            // Removing earlier observers first keeps each emission from adding
                            // another one. The checked state and icon follow the consuming flag.
                            mainViewModel.consumingData.removeObservers(viewLifecycleOwner)
                            mainViewModel.consumingData.observe(viewLifecycleOwner) { consuming ->
                                dataUsageView?.apply {
                                    val icon = if (consuming) {
                                        isChecked = true
                                        ResourcesCompat.getDrawable(resources, R.drawable.ic_data_usage, null)
                                    } else {
                                        isChecked = false
                                        ResourcesCompat.getDrawable(resources, R.drawable.ic_data_usage_inactive, null)
                                    }
                                    setIcon(icon)
                                }
                            }
                        }
                    }
                }
            }

            // Sets the initial toolbar from the current system name, which may be null, before the
            // name observer fires.
            setupToolbar(mainViewModel.systemData.value?.system?.name)
            mainViewModel.setToolbarContent(toolbarContent)

            // Posting waits until the view is laid out, then restores the position that onPause
            // saved.
            multiview.post {
                mainViewModel.positionInCameras.value?.let { pos ->
                    layoutManager.scrollToPositionWithOffset(pos, 0)
                }
            }
        }

        permissionRationaleViewModel = createViewModel {
            PermissionRationaleViewModel()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Kept outside repeatOnLifecycle so it survives a stop and start. If permission id p
            // is emitted again after returning from the rationale screen, the screen is not shown
            // a second time.
            var lastSeenPermissionId: String? = null
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                permissionRationaleViewModel.rationalePermission.collect { permission ->
                    if (permission == null) return@collect
                    if (permission.permissionId != lastSeenPermissionId) {
                        lastSeenPermissionId = permission.permissionId
                        showRationale(permission)
                    }
                }
            }
        }
        // Not null here, because it was inflated above.
        return binding!!.root
    }

    override fun onDestroyView() {
        // An IllegalArgumentException thrown while detaching the adapter is ignored, so the layout
        // manager is still detached and the binding still cleared.
        try {
            binding?.apply {
                multiview.adapter = null
            }
        } catch (exception: IllegalArgumentException) {
            // ignored
        }
        binding?.apply {
            multiview.layoutManager = null
        }
        // From here on, callbacks and observers find no binding and skip their work.
        binding = null

        AnalyticsConnectionSubtype.unregisterConnectionSubtype()

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Saved to the main view model so that the next onCreateView can scroll back to it.
        mainViewModel.positionInCameras.value = layoutManager.findFirstVisibleItemPosition()

        // If the selector was open, closing it drops the preview: the stored layout is applied and
        // the pre-change position restored.
        if (tryCloseLayoutSelector()) {
            layoutManager.updateLayout(activity, viewModel.currentLayoutConfig)
            layoutManager.scrollToPositionWithOffset(positionBeforeLayoutChange, 0)
        }

        binding?.multiview?.inactivate()

        reopenSearchView = isSearchViewOpen()
        mainViewModel.requestAttachKeyboardListener(false)
    }

    override fun onResume() {
        super.onResume()

        binding?.multiview?.activate()
        mainViewModel.requestAttachKeyboardListener(reopenSearchView)

        NSSubscriptionBookkeeper.getInstance().sync()
    }

    /**
     * Back closes search first, then the layout selector, and otherwise finishes the activity. It
     * returns false only when there is no activity.
     */
    override fun onBackPressedHandled(): Boolean {
        if (isSearchViewOpen()) {
            closeSearchView()
            return true
        }

        activity?.apply {
            val layoutSelectorIsVisible =
                supportFragmentManager.findFragmentByTag(TAG_LAYOUT_SELECTOR_FRAGMENT)?.isVisible == true
            if (layoutSelectorIsVisible) {
                tryCloseAndUpdateLayout()
            } else {
                finish()
            }
        } ?: return false

        return true
    }

    private fun showLayoutSelectorFragment() {
        (activity?.supportFragmentManager)?.apply {
            // The toolbar is cleared while the selector covers it, even when the selector is
            // already visible.
            mainViewModel.setToolbarContent(null)
            val fragment = getLayoutSelectorFragment()

            if (fragment.isVisible) {
                AxisLog.d("Layout selector already visible, ignore presenting")
            } else {
                // Recorded so that save, cancel and pause can scroll back to the same item.
                positionBeforeLayoutChange = layoutManager.findFirstVisibleItemPosition()
                val args = Bundle().apply {
                    // The selector gets the stored layout, the maximum selection count, the same
                    // maximum side count for both dimensions, and the accent colour.
                    putParcelable(
                        "ARGUMENT_LAYOUT_SELECTOR_CONFIG",
                        LayoutSelectorConfig(
                            viewModel.currentLayoutConfig,
                            MultiviewViewModel.MAX_LAYOUT_SELECTION_COUNT,
                            MultiviewViewModel.MAX_LAYOUT_SIDE_COUNT,
                            MultiviewViewModel.MAX_LAYOUT_SIDE_COUNT,
                            resources.getColor(R.color.app_accent_icon, null),
                            true,
                            R.color.app_accent_icon
                        )
                    )
                }

                fragment.arguments = args
                fragment.setChangeLayoutListener(layoutSelectorChangeHandler)

                // Added over the toolbar override container under the tag that back handling and
                // getLayoutSelectorFragment look up.
                beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                    .add(R.id.fragment_container_toolbar_override, fragment, TAG_LAYOUT_SELECTOR_FRAGMENT)
                    .commit()
            }
        } ?: AxisLog.e("Failed to start layout selector, failed to retrieve fragment manager")
    }

    private fun getLayoutSelectorFragment(): LayoutSelectorFragment {
        // Reuses the tagged fragment when it exists, otherwise creates a new one; the cast expects
        // the tag to hold a LayoutSelectorFragment.
        return (activity?.supportFragmentManager?.findFragmentByTag(TAG_LAYOUT_SELECTOR_FRAGMENT) as LayoutSelectorFragment?)
            ?: LayoutSelectorFragment.newInstance()
    }

    /**
     * Removes whatever is in the override container, found by container id rather than by tag.
     * Returns true only when something was removed, and then also restores the toolbar.
     */
    private fun tryCloseLayoutSelector(): Boolean {
        (activity?.supportFragmentManager)?.apply {
            findFragmentById(R.id.fragment_container_toolbar_override)?.let { fragment ->
                mainViewModel.setToolbarContent(toolbarContent)
                beginTransaction().remove(fragment).commit()
                return true
            }
        } ?: AxisLog.e("Failed to close layout selector, failed to retrieve fragment manager")
        return false
    }

    /**
     * Applies the config, requests a new layout pass and scrolls back to
     * positionBeforeLayoutChange.
     */
    private fun updateLayout(config: MultiviewLayoutConfig) {
        layoutManager.updateLayout(activity, config)
        binding?.multiview?.requestLayout()
        layoutManager.scrollToPositionWithOffset(positionBeforeLayoutChange, 0)
    }

    private fun tryCloseAndUpdateLayout() {
        tryCloseLayoutSelector()
        updateLayout(viewModel.currentLayoutConfig)
    }

    private fun setupSearchView(menu: Menu) {
        // Gives up without a context or when the menu has no SearchView.
        val context = context ?: return
        searchView = menu.findItem(R.id.search_view)?.actionView as? SearchView ?: return

        searchView?.apply {
            findViewById<ImageView>(androidx.appcompat.R.id.search_button)?.apply {
                setImageResource(R.drawable.ic_search)
                // clicks are handled by setOnSearchClickListener
            }

            findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)?.apply {
                setImageResource(R.drawable.ic_close)
                // closing is handled by setOnCloseListener
            }

            // When the text field is missing, the rest of the setup, including all listeners, is
            // skipped.
            findViewById<TextView?>(androidx.appcompat.R.id.search_src_text)?.apply {
                hint = resources.getString(R.string.app_search_hint)
                inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                setHintTextColor(ContextCompat.getColor(context, R.color.axis_white))
            } ?: return

            // Keeps the IME from taking over the screen with its extracted text view, and lets the
            // search field use the full toolbar width.
            imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
            maxWidth = Int.MAX_VALUE
            // Opens expanded only when search was open at the last pause, and restores the view
            // model's last query.
            isIconified = !reopenSearchView
            setQuery(viewModel.searchViewInput.value, false)

            // Opening search hides the data-usage item and the navigation view, attaches the
            // keyboard listener and focuses the text field.
            setOnSearchClickListener {
                dataUsageView?.apply { dataUsageView?.isVisible = false }

                AnalyticsMultiview.logSearchButtonClicked()
                mainViewModel.navViewVisible(false)
                mainViewModel.requestAttachKeyboardListener(true)
                findViewById<TextView>(androidx.appcompat.R.id.search_src_text)?.requestFocus()
            }

            // Closing search shows the data-usage item again when there is remote access, and
            // restores the navigation view.
            setOnCloseListener {
                dataUsageView?.apply { dataUsageView?.isVisible = systemHasRemoteAccess() }

                mainViewModel.navViewVisible(true)
                mainViewModel.requestAttachKeyboardListener(false)
                false // need to be false for the default close functionality to work
            }

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false // not used
                }

                // Filters the grid and updates the view model's query; returns false once the view
                // is destroyed.
                override fun onQueryTextChange(newText: String): Boolean {
                    binding?.let { binding ->
                        binding.multiview.nameFilter(newText)
                        viewModel.queryTextSearch(newText)
                        return true
                    } ?: return false
                }
            })
        }
    }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.multiview, menu)
            setupSearchView(menu)

            // Assumes the inflated menu contains the data-usage item, and keeps a reference to it
            // for later visibility and checked-state updates.
            menu.findItem(R.id.menu_data_usage).apply {
                isVisible = systemHasRemoteAccess() && !isSearchViewOpen()
                dataUsageView = this
            }
        }

        override fun onMenuItemSelected(item: MenuItem): Boolean {
            // The data-usage item passes its current checked state, which is false if the item is
            // missing.
            when (item.itemId) {
                R.id.menu_multiview_layout -> showLayoutSelectorFragment()
                R.id.menu_data_usage -> mainViewModel.showDataUsageInformation(dataUsageView?.isChecked ?: false)
            }

            // Always returns false, so the selection is reported as not consumed.
            return false
        }
    }

    private fun systemHasRemoteAccess() = mainViewModel.systemData.value?.system?.let { system ->
        system.hasRemoteAccess()
    } ?: false

    @VisibleForTesting
    internal fun isSearchViewOpen() = searchView != null && !searchView!!.isIconified

    private fun closeSearchView() {
        mainViewModel.navViewVisible(true)
        mainViewModel.requestAttachKeyboardListener(false)
        // The query is cleared before collapsing, so the filter text is empty when the view
        // closes.
        searchView?.setQuery("", false)
        searchView?.isIconified = true
    }

    private fun setupToolbar(systemName: String?) {
        // Both the icon and the title click open the system switcher; the icon depends on the
        // current system.
        toolbarContent = ToolbarContent(
            systemName,
            false,
            ToolbarIconResource(
                getSwitchIconResForSystem(mainViewModel.systemData.value?.system),
                { switchSystem() }
            ),
            View.OnClickListener { switchSystem() }
        )
    }

    private fun switchSystem() {
        AnalyticsSwitchSystem.logOpened("multiview")

        // Streams are stopped before leaving for the system switch screen.
        binding?.let {
            it.multiview?.inactivate()
        }

        mainViewModel.navigateTo(
            NavigationEntity(
                graphId = R.navigation.side_navigation,
                destination = R.id.navigation_switch_system,
            )
        )
    }

    @VisibleForTesting
    internal fun showRationale(permission: SupportedRationalePermission) {
        // Opens the permission rationale screen with a bundle built for the given permission.
        navigateTo(
            R.id.action_multiview_to_permission_rationale,
            PermissionRationaleFragment.startBundle(permission)
        )
    }

    companion object {
        /**
         * Tag shared by the add, the visibility check on back and the lookup in
         * getLayoutSelectorFragment.
         */
        const val TAG_LAYOUT_SELECTOR_FRAGMENT = "MULTIVIEW_LAYOUT_SELECTOR_FRAGMENT"
    }
}
