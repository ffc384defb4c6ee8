/*
 * Keeps a drawer list of stored systems in step with Room. A collector started in onCreate reads
 * every system info while the fragment is at least STARTED, drops remote-access systems without
 * credentials, sorts the rest by name and refills the shared systems list. The adapter and that
 * list belong to the fragment, not the view, so each new view attaches the same adapter and
 * onDestroyView detaches it. A tap on a system logs an analytics event and asks
 * MainActivityViewModel to switch. Navigation requests from SwitchSystemViewModel close the drawer
 * before navigating.
 */
package com.dortedex.acs.navigation.switcher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.analytics.events.AnalyticsSwitchSystem
import com.dortedex.acs.data.toSystemInfos
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.databinding.FragmentSwitchSystemBinding
import com.dortedex.acs.extensions.createViewModel
import com.dortedex.acs.itemlist.ItemListsAdapter
import com.dortedex.acs.itemlist.ListItem
import com.dortedex.acs.itemlist.SwitchSystemItem
import com.dortedex.acs.navigation.NavigationBaseFragment
import com.dortedex.acs.navigation.NavigationEntity
import kotlinx.coroutines.launch

/**
 * The system switcher in the right side drawer: lists the stored systems, marks the current one,
 * and switches to the one the user taps. "My systems" leads to manage systems.
 */
class SwitchSystemFragment : NavigationBaseFragment() {

    private val mainViewModel: MainActivityViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)
    }

    private lateinit var viewModel: SwitchSystemViewModel
    /**
     * The adapter is given this same list. It is cleared and refilled in place on each emission
     * and never replaced.
     */
    private val systems: ArrayList<ListItem> = ArrayList()
    private lateinit var adapter: ItemListsAdapter
    private var binding: FragmentSwitchSystemBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment, so it survives view recreation. Only SwitchSystemItem rows
        // react to a tap, and secondary-icon and long clicks do nothing.
        adapter = ItemListsAdapter(systems, object : ItemListsAdapter.ItemListClickListener {
            override fun onItemRowClicked(item: ListItem) {
                if (item is SwitchSystemItem) {
                    AnalyticsSwitchSystem.logSystemSelected()
                    mainViewModel.switchSystem(item.system)
                }
            }

            override fun onSecondaryIconClicked(item: ListItem) {
            }

            override fun onItemRowLongClicked(item: ListItem) {
            }
        })

        // Bound to the fragment's lifecycle rather than the view's. repeatOnLifecycle cancels the
        // collection below STARTED and restarts it, with a fresh read of the table, on return.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Keeps every local system, and remote ones only with credentials. For example, a
                // remote-access system with no credentials is left out, then the rest are ordered
                // by name.
                AcsRoomDatabase.getInstance().systemInfoDao().getAll().collect { entities ->
                    val items = entities.toSystemInfos()
                        .filter { !it.hasRemoteAccess() || it.hasCredentials() }
                        .sortedBy { it.name }
                        .map { SwitchSystemItem(it) }
                    systems.clear()
                    systems.addAll(items)
                    // The whole list is redrawn on each emission. Because itemAnimator is null,
                    // the change appears without animation.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requestNavigation is observed with viewLifecycleOwner. The observer is removed with the
        // view and is not added twice when the view is recreated.
        viewModel = createViewModel { SwitchSystemViewModel(resources) }
        val switchBinding: FragmentSwitchSystemBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_switch_system, container, false)
        binding = switchBinding
        // With the view's lifecycle owner, LiveData bound in the layout stops updating once the
        // view is destroyed.
        switchBinding.lifecycleOwner = viewLifecycleOwner
        switchBinding.switchSystemFragmentViewModel = viewModel
        switchBinding.mainViewModel = mainViewModel
        switchBinding.switchSystemList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SwitchSystemFragment.adapter
            itemAnimator = null
        }

        // Manage systems lies in the main graph: close the drawer, then navigate there.
        viewModel.requestNavigation.observe(viewLifecycleOwner) { navigationEntity: NavigationEntity ->
            mainViewModel.closeSideNavigation(false)
            mainViewModel.navigateTo(navigationEntity)
        }
        return switchBinding.root
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so detaching it lets the old RecyclerView and binding be
        // released.
        binding?.switchSystemList?.adapter = null
        binding = null
        super.onDestroyView()
    }
}
