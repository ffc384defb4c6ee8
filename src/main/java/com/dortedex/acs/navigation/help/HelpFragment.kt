/*
 * Builds the help screen: section titles, link rows and an app-version row shown in a RecyclerView
 * inside a motion layout. The list is filled once in onCreate and handed to an ItemListsAdapter,
 * whose click listener either navigates with the item's NavDirections or starts the item's Intent.
 * onCreateView inflates the data-bound layout, attaches the adapter and forwards list touches to
 * the motion layout. onStart then sets the layout manager and toolbar, so both depend on the
 * binding already existing. onDestroyView clears the adapter, the toolbar listener and the
 * binding, and every later use of binding is null-checked.
 */
package com.dortedex.acs.navigation.help

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.databinding.FragmentHelpBinding
import com.dortedex.acs.extensions.createViewModel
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
import com.dortedex.acs.navigation.UrlResources
import com.dortedex.lib.log.AxisLog

/**
 * Fragment showing help view content
 */
class HelpFragment : NavigationBaseFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the touch interceptor and setupToolbar
     * both tolerate it being null.
     */
    private var binding: FragmentHelpBinding? = null
    /**
     * Assigned in onCreateView, so it must not be read before the view has been created.
     */
    private lateinit var viewModel: HelpFragmentViewModel
    /**
     * Scoped to the host activity when attached, so it is shared with the activity; it falls back
     * to this fragment's own scope when activity is null. Because it is lazy, the first access
     * fixes the scope, and that access happens in onCreateView.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        (activity?.run {
            ViewModelProvider(this)[MainActivityViewModel::class.java]
        } ?: ViewModelProvider(this)[MainActivityViewModel::class.java])
    }
    /**
     * Created once in onCreate and reused when the view is recreated, which is why onDestroyView
     * detaches it from the old RecyclerView.
     */
    private lateinit var itemListAdapter: ItemListsAdapter
    /**
     * Passed to the adapter in onCreate, and populateHelpSection appends every entry right after
     * that.
     */
    private val itemList: ArrayList<ListItem> = ArrayList()
    /**
     * Read from the fragment arguments; staticToolbar is false when the caller passes none, as
     * HelpFragmentArgs.fromBundle shows.
     */
    private val args: HelpFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here rather than in onCreateView, so the adapter and its items survive when only
        // the view is destroyed and recreated.
        itemListAdapter = ItemListsAdapter(
            itemList,
            object : ItemListsAdapter.ItemListClickListener {
                override fun onItemRowClicked(item: ListItem) {
                    handleClick(item)
                }

                override fun onItemRowLongClicked(item: ListItem) {
                    // Not implemented for help view
                }

                // Tapping the trailing icon acts the same as tapping the row.
                override fun onSecondaryIconClicked(item: ListItem) {
                    handleClick(item)
                }

                // NavDirectionItem navigates inside the app with navigateTo, while IntentItem
                // leaves it through startActivity.
                private fun handleClick(item: ListItem) {
                    when (item) {
                        is NavDirectionItem -> {
                            this@HelpFragment.navigateTo(item.navDirection)
                        }
                        is IntentItem -> {
                            // The title comparison only chooses a log line, and the intent is
                            // started for every IntentItem whether or not its title matched. The
                            // system status row matches neither string and logs nothing here.
                            when (item.title) {
                                resources.getString(R.string.more_online_manual_list_item) -> {
                                    AxisLog.i("Did press online manual")
                                }
                                resources.getString(R.string.more_software_licenses_list_item) -> {
                                    AxisLog.i("Did press software license")
                                }
                            }
                            // Open a navigation intent (e.g. to open the online manual)
                            try {
                                // activity is null once the fragment is detached, and then the tap
                                // does nothing. If no installed app can handle the intent, the
                                // exception is caught and logged instead of crashing.
                                activity?.startActivity(item.intent)
                            } catch (anfe: ActivityNotFoundException) {
                                AxisLog.e("No activity found to open intent", anfe)
                            }
                        }
                        else -> {
                            // Do nothing for other item types that have no action associated
                        }
                    }
                }
            })
        // Runs once per fragment instance; calling it from onCreateView instead would append a
        // second copy of every row each time the view is recreated from the back stack.
        populateHelpSection()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AxisLog.i("Show help menu")
        viewModel = createViewModel {
            HelpFragmentViewModel(
                resources
            )
        }

        // The layout is inflated without attaching it to container, because the fragment framework
        // adds the returned view itself.
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_help, container, false)
        binding?.apply {
            // Ties LiveData bindings to the view lifecycle, so they stop updating after
            // onDestroyView even though the fragment lives on.
            lifecycleOwner = viewLifecycleOwner
            helpFragmentViewModel = viewModel
            mainViewModel = this@HelpFragment.mainViewModel
        }
        binding?.root?.let { root ->
            val helpListView: RecyclerView = root.findViewById<RecyclerView>(R.id.swipeView).apply {
                isNestedScrollingEnabled = false
                adapter = itemListAdapter
                itemAnimator = null
            }
            // Lets the motion layout see each touch on the list; see recyclerViewIntercept.
            helpListView.addOnItemTouchListener(recyclerViewIntercept)
        }
        // Falls back to an empty View only if the binding was not created, so the method can still
        // return a non-null View.
        return binding?.root ?: View(context)
    }

    // Forwards touch events from the list to the motion layout
    private val recyclerViewIntercept = object : RecyclerView.SimpleOnItemTouchListener() {
        // Feeds every intercepted event to the motion layout and then returns false, so this
        // listener never takes over the gesture and the RecyclerView handles scrolling and taps as
        // usual.
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            binding?.helpMotionLayout?.onTouchEvent(e)
            return false
        }
    }

    /**
     * The adapter outlives the view, so the RecyclerView is detached from it before the binding is
     * dropped.
     */
    override fun onDestroyView() {
        (binding?.root?.findViewById<View>(R.id.swipeView) as? RecyclerView)?.adapter = null
        // Removes the back-icon lambda, which captures this fragment.
        binding?.topToolbar?.setNavigationOnClickListener(null)
        // binding stays null from here until the next onCreateView.
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the toolbar and layout manager are set again each time the
        // fragment returns. It comes after onCreateView, so the binding normally exists by then.
        setupToolbar()
    }

    /**
     * Creates dynamic item list to populate recycler view in the help section
     */
    private fun populateHelpSection() {
        // General
        val generalSectionHeader: String =
            resources.getString(R.string.more_general_list_section_header)
        // Rows appear in the order they are added: General header, system status, report a
        // problem, online manual, then the About header, licenses, app version and, in debug
        // builds only, debug settings.
        itemList.add(ListTitleItem(generalSectionHeader))

        // An ACTION_VIEW intent for an external page; handleClick starts it with startActivity.
        val systemStateNavIntent: Intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://status.vendor.example")
        }
        val systemStateTitle: String =
            resources.getString(R.string.more_system_status_list_item)
        // Drawables are loaded with a null theme, so theme attributes inside them are not
        // resolved.
        val systemStateIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_system_status,
            null
        )
        val systemStateForwardIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_menu_forward,
            null
        )
        itemList.add(
            IntentItem(
                systemStateNavIntent,
                systemStateTitle,
                systemStateIcon,
                systemStateForwardIcon
            )
        )

        // A target inside the app, which handleClick follows with navigateTo rather than an
        // Intent.
        val reportAProblemNavDirection: NavDirections =
            HelpFragmentDirections.actionHelpToReportAProblem()
        val reportAProblemTitle: String =
            resources.getString(R.string.more_report_a_problem_list_item)
        val reportAProblemIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_report_a_problem,
            null
        )
        val reportAProblemForwardIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_menu_forward,
            null
        )
        itemList.add(
            NavDirectionItem(
                reportAProblemNavDirection,
                reportAProblemTitle,
                reportAProblemIcon,
                reportAProblemForwardIcon
            )
        )

        val onlineManualNavIntent: Intent = Intent(Intent.ACTION_VIEW).apply {
            // The address comes from UrlResources, and this row's title is one of the two that
            // handleClick matches for logging.
            data = Uri.parse(UrlResources.HELP_URL)
        }
        val onlineManualTitle: String =
            resources.getString(R.string.more_online_manual_list_item)
        val onlineManualIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_online_manual,
            null
        )
        val onlineManualForwardIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_menu_forward,
            null
        )
        itemList.add(
            IntentItem(
                onlineManualNavIntent,
                onlineManualTitle,
                onlineManualIcon,
                onlineManualForwardIcon
            )
        )

        // About
        val moreSectionHeader: String =
            resources.getString(R.string.more_about_list_section_header)
        itemList.add(ListTitleItem(moreSectionHeader))

        val licensesNavDirection: NavDirections =
            HelpFragmentDirections.actionHelpToLicensesAndPrivacy()
        val licensesTitle: String =
            resources.getString(R.string.more_licenses_and_privacy_list_item)
        val licensesIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_licenses_and_privacy,
            null
        )
        val licensesForwardIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_menu_forward,
            null
        )
        itemList.add(
            NavDirectionItem(
                licensesNavDirection,
                licensesTitle,
                licensesIcon,
                licensesForwardIcon
            )
        )

        // The version row is an InformationItem built from a value, a title and an icon, with no
        // forward icon.
        val version: String = TextHelper.getAppVersion()
        val versionTitle: String =
            resources.getString(R.string.more_app_version_list_item)
        val versionIcon: Drawable? = ResourcesCompat.getDrawable(
            resources,
            R.drawable.ic_app_version,
            null
        )
        itemList.add(
            InformationItem(
                version,
                versionTitle,
                versionIcon
            )
        )

        // The debug settings row is added only in debug builds; since the list is built once, this
        // check runs once per fragment instance.
        if (FeatureVisibilityHelper.isDebugBuild()) {
            val debugSettingsNavDirection: NavDirections =
                HelpFragmentDirections.actionMenuToDebugSettings()
            val debugSettingsTitle: String =
                resources.getString(R.string.debug_preference_menu_title)
            val debugSettingsIcon: Drawable? = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_online_manual,
                null
            )
            val debugSettingsForwardIcon: Drawable? = ResourcesCompat.getDrawable(
                resources,
                R.drawable.ic_menu_forward,
                null
            )
            itemList.add(
                NavDirectionItem(
                    debugSettingsNavDirection,
                    debugSettingsTitle,
                    debugSettingsIcon,
                    debugSettingsForwardIcon
                )
            )
        }
    }

    /**
     * Sets up the help toolbar.
     */
    private fun setupToolbar() {
        // Called before the early return, so it runs even when the binding is missing.
        mainViewModel.setToolbarContent(null)

        // Stops here when no view binding exists.
        val bindingVal = binding ?: return
        bindingVal.topToolbar?.let { toolbar ->
            if (args.staticToolbar) {
                bindingVal.helpMotionLayout.setTransition(
                    R.id.toolbar_transition,
                    R.id.toolbar_transition
                )
                toolbar.setNavigationIcon(R.drawable.ic_back)
                // A RecyclerView lays out no rows until it has a layout manager, so the list stays
                // empty until this runs in onStart.
                bindingVal.swipeView.layoutManager = LinearLayoutManager(context)

                mainViewModel.navViewVisible(true)
            } else {
                // Otherwise the toolbar becomes the activity's support action bar, with an empty
                // title, left-to-right layout and a back icon.
                bindingVal.swipeView.layoutManager = LinearLayoutManager(context)
                (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
                toolbar.layoutDirection = View.LAYOUT_DIRECTION_LTR
                toolbar.title = ""
                toolbar.setNavigationIcon(R.drawable.ic_back)
            }
            // In both modes the back icon calls onBackPressedHandled; onDestroyView removes this
            // listener.
            toolbar.setNavigationOnClickListener { onBackPressedHandled() }
        }
    }
}
