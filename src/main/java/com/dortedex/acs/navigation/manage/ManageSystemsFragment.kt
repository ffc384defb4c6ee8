/*
 * Shows the systems stored in the local database as a grouped list and routes taps either to
 * connecting or to the system creator. onCreate builds the adapter over a shared list, reads the
 * system count blocking, then collects the DAO flow while resumed. Each emission goes through
 * filterAndGroupSystems into systemListUpdated, which swaps the list contents and tells the view
 * model whether to show the welcome or the manage screen. Sign-in requests from the view model
 * open the OAuth activity, whose result either starts a remote sync or shows an error dialog.
 */
package com.dortedex.acs.navigation.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSystemLogin
import com.dortedex.acs.application.AcsApplication
import com.dortedex.acs.application.IsSignedIn
import com.dortedex.acs.application.SharedPrefsHelper
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfos
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.system.SystemInfoDao
import com.dortedex.acs.databinding.FragmentManageSystemsBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.helpers.FeatureVisibilityHelper
import com.dortedex.acs.itemlist.ItemListsAdapter
import com.dortedex.acs.itemlist.ListItem
import com.dortedex.acs.itemlist.ListTitleItem
import com.dortedex.acs.itemlist.ManageSystemItem
import com.dortedex.acs.navigation.ErrorEntity
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.NavigationEntity
import com.dortedex.acs.navigation.manage.create.CreatorMode
import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper
import com.dortedex.acs.oauth.OAuthActivity
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import kotlin.comparisons.compareBy

/**
 * Fragment displaying the list of systems the user has access to.
 *
 * Functionality: Allows user to choose which systems to connect to
 */
class ManageSystemsFragment : NavigationBaseFragment() {

    /**
     * When attached, this resolves to the activity-scoped instance shared with other fragments;
     * without an activity it falls back to a fragment-scoped one.
     */
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.run {
            ViewModelProvider(this).get(MainActivityViewModel::class.java)
        } ?: ViewModelProvider(this).get(MainActivityViewModel::class.java)
    }

    /**
     * Assigned in onCreateView; the LiveData observer and the RESUMED collector only fire after
     * the fragment is started, so by then it is set.
     */
    private lateinit var viewModel: ManageSystemsFragmentViewModel

    private lateinit var systemListsAdapter: ItemListsAdapter
    /**
     * The adapter holds this list by reference, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val systemLists: ArrayList<ListItem> = ArrayList()

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: FragmentManageSystemsBinding? = null

    /**
     * Seeded from the database count in onCreate so the first welcome/manage decision doesn't wait
     * for the list flow; then kept in step with systemLists.
     */
    private var hasSystems = false

    internal val systemDao: SystemInfoDao by lazy {
        AcsRoomDatabase.getInstance().systemInfoDao()
    }

    /**
     * Ongoing system tasks are cancelled before the sign-in screen takes over.
     */
    private val requestSignIntoMyAxisObserver = Observer<Unit> {

        mainViewModel.cancelOngoingSystemTasks()

        AxisLog.i("Showing MyAxis sign in view")
        launchSignInForResult()
    }

    /**
     * Each emission re-runs the welcome/manage decision with the current hasSystems.
     */
    private val isSignedIn = IsSignedIn.flow.asLiveData()

    /**
     * Registered as a field initializer so it exists before the fragment is created; result codes
     * other than the two below, such as RESULT_CANCELED, are ignored.
     */
    private val oauthResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                    // Trigger a system refresh on successful authentication
                    mainViewModel.startRemoteSystemSync()
                }
                // The sign-in activity reports failure with this code, which maps to a generic
                // remote access error dialog.
                Activity.RESULT_FIRST_USER -> {
                    AxisLog.d("Failed to sign in to MyAxis")

                    mainViewModel.showErrorDialog(
                        ErrorEntity(
                            R.string.remote_access_sync_error_title,
                            R.string.remote_access_error_default
                        )
                    )
                }
            }
        }

    /** Event handler for requests to navigate to other fragments from view model */
    private val navigationRequestObserver: Observer<NavigationEntity> =
        Observer { navigationEntity: NavigationEntity ->
            navigationEntity.direction?.also { direction ->
                if (direction.actionId == R.id.action_manage_systems_to_system_discovery) {
                    // Leaving for discovery stops any running system work first; other directions
                    // navigate without cancelling.
                    mainViewModel.cancelOngoingSystemTasks()
                }

                navigateTo(direction)
            }
            // Checked independently of direction, so an entity carrying both triggers two
            // navigations.
            navigationEntity.destination?.also {
                navigateTo(it)
            }
        }

    /**
     * Side navigation is delegated to the main view model instead of this fragment's controller.
     */
    private val sideNavigationRequestObserver: Observer<NavigationEntity> =
        Observer { navigationEntity: NavigationEntity ->
            mainViewModel.navigateTo(navigationEntity)
        }

    /** Alert that fragment has been created */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        systemListsAdapter = ItemListsAdapter(
            systemLists,
            object : ItemListsAdapter.ItemListClickListener {
                override fun onItemRowClicked(item: ListItem) {
                    // Title rows are also clickable items but are ignored here.
                    if (item is ManageSystemItem) {

                        // Records whether the system is remote before either branch runs.
                        AnalyticsSystemLogin.loginStarted(item.system.hasRemoteAccess())

                        // If the system has credentials, continue to attempt to connect to the system
                        if (item.system.hasCredentials()) {
                            // The main view model is told the system before navigating, so
                            // multiview opens with it selected.
                            mainViewModel.enterSystemDirectly(item.system)
                            navigateTo(
                                ManageSystemsFragmentDirections.actionNavigationManageSystemsToNavigationMultiview()
                            )
                        } else {
                            // If the system does not have credentials, open the creator to add credentials
                            mainViewModel.cancelOngoingSystemTasks()

                            // DISCOVERY mode lets the creator add credentials to the existing
                            // database entry.
                            navigateTo(
                                ManageSystemsFragmentDirections.actionManageSystemsToSystemCreator(
                                    item.system.databaseId,
                                    CreatorMode.DISCOVERY
                                )
                            )
                        }
                    }
                }

                // The secondary icon always opens the creator in EDIT mode, whether or not
                // credentials exist.
                override fun onSecondaryIconClicked(item: ListItem) {
                    if (item is ManageSystemItem) {

                        mainViewModel.cancelOngoingSystemTasks()

                        navigateTo(
                            ManageSystemsFragmentDirections.actionManageSystemsToSystemCreator(
                                item.system.databaseId,
                                CreatorMode.EDIT
                            )
                        )
                    }
                }

                override fun onItemRowLongClicked(item: ListItem) {
                    // Not used
                }
            }
        )

        // Read the system count blocking, before the view is created
        hasSystems = runBlocking(Dispatchers.IO, block = {
            systemDao.getCount().first().let { it > 0 }
        })

        // Collection stops below RESUMED and restarts on each resume, so the first emission after
        // resuming reapplies the list.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                systemDao.getAll().collect { systemEntities ->
                    systemListUpdated(systemEntities.toSystemInfos())
                }
            }
        }

        // Uses the fragment lifecycle, so delivery starts only once STARTED, after onCreateView
        // has set viewModel.
        isSignedIn.observe(this) {
            viewModel.showWelcomeOrManageSystems(hasSystems)
        }
    }

    /**
     * Turns raw database systems into titled, sorted rows and applies them only when they differ.
     */
    fun systemListUpdated(systems: List<SystemInfo>) {
        val updatedSystemLists = filterAndGroupSystems(systems)

        // Applies the update on the main dispatcher, where the adapter and view model must be
        // touched.
        MainScope().launch {
            // The isEmpty check forces an update even when an empty result equals the empty
            // current list; for example, an empty first emission still sets hasSystems to false
            // and refreshes the screen choice. Otherwise the comparison relies on ListItem
            // equality.
            if (systemLists.isEmpty() || systemLists != updatedSystemLists) {
                systemLists.clear()
                systemLists.addAll(updatedSystemLists)

                // Counts title rows too, but a title is only added alongside at least one system,
                // so this matches whether any system is listed.
                hasSystems = systemLists.isNotEmpty()

                systemListsAdapter.notifyDataSetChanged()

                viewModel.showWelcomeOrManageSystems(hasSystems)
            }
        }
    }

    /** Creates the fragment's view */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Disable the bottom nav bar
        mainViewModel.navViewVisible(false)

        // Start the sync with cloud for new systems
        mainViewModel.startRemoteSystemSync()

        // Connect ViewModel
        viewModel = createViewModel { ManageSystemsFragmentViewModel(resources) }
        // This first decision uses the blocking count from onCreate, before the list flow has
        // emitted.
        viewModel.showWelcomeOrManageSystems(hasSystems)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_manage_systems, container, false)

        // Connect binding with viewmodel and lifecycle of the fragment
        binding!!.lifecycleOwner = viewLifecycleOwner
        binding!!.systemsFragmentViewModel = viewModel
        binding!!.mainViewModel = mainViewModel

        // Connect adapter to forward clicks
        binding!!.root.findViewById<RecyclerView>(R.id.system_list_view).apply {
            // Nested scrolling is off so the list scrolls with its parent, and the null animator
            // avoids change animations on full refreshes.
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
            adapter = systemListsAdapter
            itemAnimator = null
        }

        // Observe sign in and navigation requests from ViewModel
        viewModel.requestSignIntoMyAxis.observe(viewLifecycleOwner, requestSignIntoMyAxisObserver)
        // Observed with the view lifecycle so observers are dropped when the view is destroyed and
        // not duplicated on recreation.
        viewModel.requestNavigation.observe(viewLifecycleOwner, navigationRequestObserver)
        viewModel.requestSideNavigation.observe(viewLifecycleOwner, sideNavigationRequestObserver)

        // Clear the toolbar content
        mainViewModel.setToolbarContent(null)
        return binding!!.root
    }

    override fun onDestroyView() {
        (binding?.root?.findViewById<View>(R.id.system_list_view) as? RecyclerView)?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onBackPressedHandled(): Boolean {
        // -1 means no system is selected; back then closes the activity and reports the event as
        // handled, otherwise default handling proceeds.
        if (SharedPrefsHelper.instance.currentSystem == -1L) {
            // Finish activity if no system is selected
            requireActivity().finish()
            return true
        }
        return false
    }

    /** Launch sign in for MyAxis account for result to get access to connecting to systems in cloud */
    private fun launchSignInForResult() {
        // Without a context the sign-in cannot start and only an error is logged.
        context?.let {
            oauthResultLauncher.launch(
                OAuthActivity.createIntent(
                    FeatureVisibilityHelper.isDebugBuild() && DebugPrefsHelper.isDevelopmentServerUsed(),
                    it
                )
            )
        } ?: let {
            AxisLog.e("No activity found when trying to launch sign in page!")
        }
    }

    /** Splits the systems into sorted local and remote groups, each headed by a title item */
    private fun filterAndGroupSystems(systems: List<SystemInfo>): ArrayList<ListItem> {
        // Local systems are those without remote access, sorted by name and then by isPortMapped,
        // so among two systems named "Cam" the unmapped one (false) comes first.
        val sortedLocalSystemEntities = systems.filter { !it.hasRemoteAccess() }.sortedWith(
            compareBy(
                { it.name },
                { it.isPortMapped }
            )
        )
        // Left unsorted here; the remote ordering is applied when the rows are built below.
        val sortedRemoteSystemEntities = systems.filter { it.hasRemoteAccess() }

        val updatedSystemLists = ArrayList<ListItem>()

        // The list is never null, so this only skips the header when no local systems exist.
        if (!sortedLocalSystemEntities.isNullOrEmpty()) {
            val localSystemLabel =
                AcsApplication.context.getString(R.string.systems_list_local_title)
            updatedSystemLists.add(ListTitleItem(localSystemLabel))
            sortedLocalSystemEntities.forEach {
                updatedSystemLists.add(ManageSystemItem(it))
                // A local system with an empty address is still listed, but each such system logs
                // one non-fatal error with the local and total counts.
                if (it.address.isEmpty()) {
                    // Report local systems that have no address
                    DataAnalyticsManager.instance.logNonFatalError(
                        Exception(
                            "System with neither remoteSystemId nor address found in DB " +
                                    "(local: ${sortedLocalSystemEntities.size}, total: ${systems.size}"
                        )
                    )
                }
            }
        }

        // The remote group, header included, is shown only if signed in at the moment of grouping,
        // read directly from the flow's current value.
        if (!sortedRemoteSystemEntities.isNullOrEmpty() && IsSignedIn.flow.value) {
            val cloudSystemLabel =
                AcsApplication.context.getString(R.string.systems_list_remote_title)
            updatedSystemLists.add(ListTitleItem(cloudSystemLabel))
            // Systems with credentials sort first because false orders before true, then by name;
            // "B" with credentials precedes "A" without.
            sortedRemoteSystemEntities.sortedWith(
                compareBy(
                    { !it.hasCredentials() },
                    { it.name }
                )
            ).forEach {
                updatedSystemLists.add(ManageSystemItem(it))
            }
        }

        // Empty when there are no local systems and the remote group is skipped, which leads to
        // hasSystems being false.
        return updatedSystemLists
    }
}
