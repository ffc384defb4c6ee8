/*
 * Shows the list of views for the current system and routes taps on its rows to a camera video
 * screen, a navigation destination or an external intent. When the view is created, it collects
 * the activity's system data while the view is resumed, rebuilding the toolbar and asking
 * ViewsViewModel to fetch views for each non-null system. The view model's item list is copied
 * into a fragment-owned list behind one title row, and its errors become dialogs. The toolbar
 * shows a back icon when a view argument was passed, otherwise the system name with a
 * switch-system icon. The adapter is created in onCreate and outlives each view, so onDestroyView
 * detaches it and drops the binding.
 */
package com.dortedex.acs.navigation.views

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsConnectionSubtype
import com.dortedex.acs.analytics.events.AnalyticsSwitchSystem
import com.dortedex.acs.analytics.events.AnalyticsViews
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.databinding.FragmentViewsBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.itemlist.IntentItem
import com.dortedex.acs.itemlist.ItemListsAdapter
import com.dortedex.acs.itemlist.ListItem
import com.dortedex.acs.itemlist.ListTitleItem
import com.dortedex.acs.itemlist.NavDirectionItem
import com.dortedex.acs.itemlist.VideoSourceItem
import com.dortedex.acs.navigation.ErrorAction
import com.dortedex.acs.navigation.ErrorEntity
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.video.VideoPagerBaseActivity
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.launch

class ViewsFragment : NavigationBaseFragment() {

    /**
     * Row clicks and secondary-icon clicks both go through navigate, while long clicks are
     * ignored.
     */
    private val listClickListener: ItemListsAdapter.ItemListClickListener = object : ItemListsAdapter.ItemListClickListener {
        override fun onItemRowClicked(item: ListItem) =
                this@ViewsFragment.navigate(item)

        override fun onSecondaryIconClicked(item: ListItem) =
                this@ViewsFragment.navigate(item)

        override fun onItemRowLongClicked(item: ListItem) {
            // No long click action for views
        }
    }

    /**
     * Dispatches on the item's concrete type, and any ListItem type not handled here throws
     * IllegalArgumentException.
     */
    private fun navigate(item: ListItem) {
        when (item) {
            is VideoSourceItem -> {
                // Returns without doing anything if no system data is loaded or no camera matches
                // the item's source id; otherwise only that one camera is passed to the video
                // activity, starting at index 0.
                val system = mainViewModel.systemData.value ?: return
                val source = system.cameras?.firstOrNull { it.cameraId == item.source } ?: return
                VideoPagerBaseActivity.startVideoActivity(requireActivity(), arrayListOf(source), 0, ActivityOptionsCompat.makeBasic())
            }
            is NavDirectionItem ->
                navigateTo(item.navDirection)
            is IntentItem -> {
                AnalyticsViews.logOpenedWebPage(false)
                activity?.startActivity(item.intent)
            }
            else -> throw IllegalArgumentException("Could not navigate to item as it is unknown: ${item.javaClass}")
        }
    }

    /**
     * Uses the activity-scoped instance when attached, so system data, toolbar and error dialogs
     * are shared with the activity; otherwise it falls back to a fragment-scoped instance.
     */
    private val mainViewModel by lazy {
        activity?.let { ViewModelProvider(it).get(MainActivityViewModel::class.java) }
            ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }
    /**
     * Created anew in every onCreateView, so it must not be read before the first view is created.
     */
    internal lateinit var viewModel: ViewsViewModel
    /**
     * Mirrors viewModel.isRootView and stays true until that LiveData first emits.
     */
    private var isRootView = true
    private var binding: FragmentViewsBinding? = null
    /**
     * The adapter holds this same list, so it is changed in place and then followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private val viewsList = ArrayList<ListItem>()
    private lateinit var viewsListAdapter: ItemListsAdapter

    private lateinit var toolbarContent: ToolbarContent
    private val args: ViewsFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewsListAdapter = ItemListsAdapter(viewsList, listClickListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        AxisLog.i("Show views list for ${mainViewModel.systemData.value?.system?.loggableType} ${mainViewModel.systemData.value?.system?.name}")

        mainViewModel.navViewVisible(true)

        // args.view is null for the top-level list.
        viewModel = createViewModel { ViewsViewModel(resources, args.view) }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view leaves RESUMED and restarts on resume, so every
            // resume reapplies the toolbar and refetches views for the current system.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                mainViewModel.systemData.collect {
                    // The toolbar is set even when the emitted value is null, but views are only
                    // fetched for a non-null value.
                    setToolbar()

                    it?.let {
                        viewModel.fetchViews(it.system)
                    }
                }
            }
        }

        viewModel.error.observe(viewLifecycleOwner, Observer {
            // Only a lost connection gets the retry/skip dialog, where retry calls refetchViews
            // and skip does nothing; any other error goes to the generic dialog for the current
            // system.
            if (it.type == ErrorData.ErrorType.GENERAL_CONNECTION_LOST) {
                mainViewModel.showErrorDialog(
                    ErrorEntity(
                        R.string.views_failed_to_sync_views_title,
                        R.string.views_failed_to_sync_views_message,
                        null,
                        DialogInterface.OnClickListener { _, _ -> viewModel.refetchViews() },
                        DialogInterface.OnClickListener { _, _ -> },
                        null,
                        R.string.button_retry,
                        R.string.button_skip,
                        ErrorAction.USER_OPTION))
            } else mainViewModel.showErrorDialog(mainViewModel.systemData.value?.system, it)
        })

        viewModel.isRootView.observe(viewLifecycleOwner, Observer {
            this.isRootView = it
        })

        AnalyticsConnectionSubtype.setupConnectionSubtype(mainViewModel.systemData.value?.system)

        binding = DataBindingUtil.inflate<FragmentViewsBinding>(inflater, R.layout.fragment_views, container, false).apply {
            this.lifecycleOwner = viewLifecycleOwner
            this.viewsViewModel = viewModel

            // Inside this apply, viewsList is the binding's RecyclerView, not the fragment's list
            // of the same name.
            viewsList.apply {
                layoutManager = LinearLayoutManager(context)
                isNestedScrollingEnabled = false
                adapter = viewsListAdapter
                itemAnimator = null
            }
        }

        viewModel.viewsItemList.observe(viewLifecycleOwner, Observer {
            AxisLog.d("Update of adapter needed. New size: ${it.size} old size: ${viewsList.size}")
            // The list is rebuilt from scratch, for example 3 items from the view model give 4
            // rows with the title at position 0.
            viewsList.clear()

            viewsList.add(ListTitleItem(resources.getString(R.string.tab_bar_views)))

            viewsList.addAll(it)
            viewsListAdapter.notifyDataSetChanged()
        })

        return binding!!.root
    }

    override fun onDestroyView() {
        // The adapter lives as long as the fragment, so clearing it stops the adapter and the
        // destroyed RecyclerView from staying linked.
        binding?.viewsList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Reads the action bar height again from the new configuration's resources so the top
        // padding follows it.
        binding?.viewsContainer?.setPadding(0, resources.getDimensionPixelSize(R.dimen.action_bar_default_height), 0, 0)
    }

    /**
     * Returns the last value seen from viewModel.isRootView.
     */
    fun isRootView(): Boolean {
        return isRootView
    }

    internal fun setToolbar() {
        val view = args.view

        // With a view argument, both the icon and a toolbar click call onBackPressedHandled;
        // without one, both open the switch-system screen.
        if (view != null) {
            val toolbarIcon = ToolbarIconResource(R.drawable.ic_back) { onBackPressedHandled() }
            toolbarContent = ToolbarContent(view.name(), null, toolbarIcon, View.OnClickListener { onBackPressedHandled() })
        } else {
            val system = mainViewModel.systemData.value?.system
            val title = system?.name
            val toolbarIcon = ToolbarIconResource(getSwitchIconResForSystem(system)) { switchSystem() }
            toolbarContent = ToolbarContent(title, false, toolbarIcon, View.OnClickListener { switchSystem() })
        }
        mainViewModel.setToolbarContent(toolbarContent)
    }

    private fun switchSystem() {
        AnalyticsSwitchSystem.logOpened("views")
        // The destination is opened inside the side navigation graph through the activity view
        // model.
        mainViewModel.navigateTo(NavigationEntity(R.navigation.side_navigation, destination = R.id.navigation_switch_system))
    }
}
