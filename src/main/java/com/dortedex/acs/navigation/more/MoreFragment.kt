/*
 * Builds a fixed menu of settings, help and about entries and shows it in a RecyclerView. Rows
 * open either a navigation destination or an external intent. The toolbar shows the current
 * system's name and opens the system switcher. The item list and adapter are created in onCreate,
 * before onCreateView attaches the adapter to the view, and onDestroyView detaches it again. While
 * the fragment is resumed, each systemData emission rebuilds the toolbar.
 */
package com.dortedex.acs.navigation.more

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSwitchSystem
import com.dortedex.acs.databinding.FragmentMenuBinding
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.helpers.TextHelper
import com.dortedex.acs.itemlist.InformationItem
import com.dortedex.acs.itemlist.IntentItem
import com.dortedex.acs.itemlist.ItemListsAdapter
import com.dortedex.acs.itemlist.ListItem
import com.dortedex.acs.itemlist.ListTitleItem
import com.dortedex.acs.itemlist.NavDirectionItem
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.navigation.UrlResources
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.launch

class MoreFragment : NavigationBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so any use outside that window must go
     * through a null check.
     */
    private var binding: FragmentMenuBinding? = null
    /**
     * Assigned in onCreate; onCreateView reads it, so moving its creation later would throw an
     * uninitialized lateinit error.
     */
    private lateinit var itemListAdapter: ItemListsAdapter
    private lateinit var toolbarContent: ToolbarContent

    /**
     * Resolved lazily on first use. It prefers the activity's store so state is shared with the
     * activity; if there is no activity, it falls back to a fragment-scoped instance that is not
     * shared.
     */
    private val mainViewModel by lazy {
        activity?.run {
            ViewModelProvider(this).get(MainActivityViewModel::class.java)
        } ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }

    /**
     * Filled only by populateMoreSection, which runs after this list has been passed to the
     * adapter.
     */
    private val itemList = ArrayList<ListItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // repeatOnLifecycle stops collecting when the fragment leaves RESUMED and restarts on the
        // next resume, so the toolbar is rebuilt on every resume as well as on every emission. The
        // emitted value is ignored because setToolbar reads systemData itself.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                mainViewModel.systemData.collect {
                    setToolbar()
                }
            }
        }

        // Row clicks and secondary icon clicks share one handler, so both do the same thing.
        itemListAdapter = ItemListsAdapter(itemList, object : ItemListsAdapter.ItemListClickListener {
            override fun onItemRowClicked(item: ListItem) {
                handleClick(item)
            }

            override fun onSecondaryIconClicked(item: ListItem) {
                handleClick(item)
            }

            override fun onItemRowLongClicked(item: ListItem) {
                // Long clicks have no action in this list
            }

            // Only NavDirectionItem and IntentItem react; title and information items fall through
            // and do nothing.
            private fun handleClick(item: ListItem) {
                if (item is NavDirectionItem) {
                    try {
                        // An IllegalArgumentException here is logged rather than crashing the app.
                        navigateTo(item.navDirection)
                    } catch (e: IllegalArgumentException) {
                        AxisLog.e("Unable to perform navigation", e)
                    }
                } else if (item is IntentItem) {
                    try {
                        // If the fragment has no activity, the click is silently dropped. If no
                        // app can handle the intent, the ActivityNotFoundException is logged.
                        activity?.startActivity(item.intent)
                    } catch (e: ActivityNotFoundException) {
                        AxisLog.e("No activity found to open intent", e)
                    }
                }
            }
        })

        // Running this in onCreate rather than onCreateView builds the list once per fragment
        // instance. A view recreated later, for example on returning to this screen, reuses the
        // list without duplicating entries.
        populateMoreSection()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AxisLog.i("Show more view")
        // Requests the navigation view visible each time this view is created.
        mainViewModel.navViewVisible(true)
        val mainFragmentBinding: FragmentMenuBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_menu, container, false)
        binding = mainFragmentBinding
        // Binding to the view's lifecycle stops binding observers when the view is destroyed, even
        // though the fragment itself lives on.
        mainFragmentBinding.lifecycleOwner = viewLifecycleOwner
        mainFragmentBinding.mainViewModel = mainViewModel

        // The hard cast throws if the layout's more_list_view is not a RecyclerView.
        val recyclerView = mainFragmentBinding.root.findViewById<View>(R.id.more_list_view) as RecyclerView
        val linearLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.apply {
            layoutManager = linearLayoutManager
            isNestedScrollingEnabled = false
            adapter = itemListAdapter
            // Setting the animator to null disables item change animations.
            itemAnimator = null
        }

        return mainFragmentBinding.root
    }

    override fun onDestroyView() {
        // The adapter is created in onCreate and outlives each view, so it is detached here to
        // drop the RecyclerView's link to it. The safe cast avoids a crash if the view is of
        // another type.
        binding?.root?.findViewById<View>(R.id.more_list_view)?.let { view ->
            (view as? RecyclerView)?.apply {
                adapter = null
            }
        }

        // Cleared so the fragment holds no view references while it has no view.
        binding = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // viewsContainer is nullable, so the padding is applied only in layouts that contain it.
        // On each configuration change the top padding is reset to the action bar height.
        binding?.let { binding: FragmentMenuBinding ->
            binding.viewsContainer?.let { viewsContainer ->
                viewsContainer.setPadding(
                    0,
                    resources.getDimensionPixelSize(R.dimen.action_bar_default_height),
                    0,
                    0
                )
            }
        }
    }

    /**
     * The order of the adds is the display order. Three titled sections are built (app settings,
     * help, about), and a debug entry goes last only when isDebugBuild returns true.
     */
    private fun populateMoreSection() {
        itemList.add(
            ListTitleItem(resources.getString(R.string.more_app_settings_list_section_header))
        )
        // The variable is reused for each navigation action below.
        var action = MoreFragmentDirections.actionMoreToNotificationSettingsFlow()
        itemList.add(
            NavDirectionItem(
                action,
                resources.getString(R.string.more_notifications_list_item),
                getDrawable(R.drawable.ic_notifications_settings),
                getDrawable(R.drawable.ic_menu_forward))
        )

        action = MoreFragmentDirections.actionMoreToGeneralSettings()
        itemList.add(
            NavDirectionItem(
                action,
                resources.getString(R.string.more_general_list_item),
                getDrawable(R.drawable.ic_app_settings),
                getDrawable(R.drawable.ic_menu_forward))
        )

        itemList.add(
            ListTitleItem(resources.getString(R.string.more_help_list_section_header))
        )
        itemList.add(
            IntentItem(
                Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://status.vendor.example") },
                resources.getString(R.string.more_system_status_list_item),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_system_status, null),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null))
        )

        action = MoreFragmentDirections.actionMoreToReportAProblem()
        itemList.add(
            NavDirectionItem(
                action,
                resources.getString(R.string.more_report_a_problem_list_item),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_report_a_problem, null),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null))
        )
        itemList.add(
            IntentItem(
                Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(UrlResources.HELP_URL) },
                resources.getString(R.string.more_online_manual_list_item),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_online_manual, null),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null))
        )

        itemList.add(
            ListTitleItem(resources.getString(R.string.more_about_list_section_header))
        )

        action = MoreFragmentDirections.actionMoreToPrivacyPolicy()
        itemList.add(
            NavDirectionItem(
                action,
                resources.getString(R.string.more_licenses_and_privacy_list_item),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_licenses_and_privacy, null),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null))
        )

        val appVersion = TextHelper.getAppVersion()
        // An information row carries no NavDirectionItem or Intent, so clicking it does nothing.
        itemList.add(
            InformationItem(appVersion,
                resources.getString(R.string.more_app_version_list_item),
                ResourcesCompat.getDrawable(resources, R.drawable.ic_app_version, null))
        )

        // This entry reuses the online manual icon.
        if (FeatureVisibilityHelper.isDebugBuild()) {
            action = MoreFragmentDirections.actionMoreToDebugSettings()
            itemList.add(
                NavDirectionItem(action,
                    resources.getString(R.string.debug_preference_menu_title),
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_online_manual, null),
                    ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_forward, null))
            )
        }
    }

    /**
     * Passing a null theme loads the drawable without theme attributes.
     */
    private fun getDrawable(drawableId: Int): Drawable? {
        return ResourcesCompat.getDrawable(resources, drawableId, null)
    }

    private fun setToolbar() {
        // When systemData has no value, both the system and the toolbar title are null.
        val systemInformation = mainViewModel.systemData.value?.system
            val content = ToolbarContent(
                title = systemInformation?.name,
                false,
                navigationIcon = ToolbarIconResource(
                    getSwitchIconResForSystem(systemInformation),
                    View.OnClickListener {
                        switchSystem()
                    }
                ),
                toolbarClickListener = View.OnClickListener {
                    switchSystem()
                }
            )
            // The content is kept locally and also passed to the view model, which receives a
            // fresh copy on each call.
            this.toolbarContent = content
            mainViewModel.setToolbarContent(content)
    }

    private fun switchSystem() {
        // The analytics event is logged before the navigation request, with "menu" as its source.
        AnalyticsSwitchSystem.logOpened("menu")
        // Navigation is delegated to the view model and targets the switch-system destination in
        // the side navigation graph, rather than being performed from this fragment.
        mainViewModel.navigateTo(
            NavigationEntity(
                graphId = R.navigation.side_navigation,
                destination = R.id.navigation_switch_system
            )
        )
    }
}
