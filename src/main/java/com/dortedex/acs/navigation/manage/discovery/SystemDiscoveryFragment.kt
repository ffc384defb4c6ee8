/*
 * Shows the systems found by discovery and lets the user pick one or add a system by hand; both
 * lead to the creator screen. SystemDiscoveryViewModel does the discovery work. It is started in
 * onStart and cancelled in onStop, and its discoveredSystems flow feeds the adapter only while the
 * view is resumed. A non-selectable header takes list position 0, so a tapped position is shifted
 * down by one before the view model is asked for the system. The view model's requestClose event
 * leaves the screen through the activity's back dispatcher, and the activity-level view model gets
 * this screen's toolbar title and back icon.
 */
package com.dortedex.acs.navigation.manage.discovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dortedex.acs.MainActivityViewModel
import com.dortedex.acs.R
import com.dortedex.acs.databinding.FragmentDiscoveryBinding
import com.dortedex.acs.extensions.navigateTo
import com.dortedex.acs.extensions.sizeUpFirstLetter
import com.dortedex.acs.navigation.ToolbarContent
import com.dortedex.acs.navigation.ToolbarIconResource
import com.dortedex.acs.navigation.manage.create.CreatorMode
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.launch

class SystemDiscoveryFragment : Fragment() {

    // Shared with the activity when attached, otherwise scoped to this fragment
    private val mainViewModel: MainActivityViewModel by lazy {
        activity?.run {
            ViewModelProvider(this)[MainActivityViewModel::class.java]
        } ?: ViewModelProvider(this)[MainActivityViewModel::class.java]
    }

    companion object {
        /**
         * Matches the default systemDatabaseId of -1L that the navigation action sends when no
         * stored system is given.
         */
        const val NO_SYSTEM_DATABASE_ID = -1L
    }

    /**
     * Assigned in onCreateView; onStart and onStop use it and depend on the view having been
     * created first.
     */
    internal lateinit var systemDiscoveryModel: SystemDiscoveryViewModel
    private var binding: FragmentDiscoveryBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        AxisLog.i("Show system discovery view")
        systemDiscoveryModel = ViewModelProvider(this)[SystemDiscoveryViewModel::class.java]
        binding = DataBindingUtil.inflate<FragmentDiscoveryBinding>(
            inflater,
            R.layout.fragment_discovery,
            container,
            false
        ).apply {
            systemDiscoveryViewModel = systemDiscoveryModel
            lifecycleOwner = viewLifecycleOwner
        }

        val discoveryAdapter = SystemDiscoveryAdapter()
        binding!!.apply {
            discoveryList.adapter = discoveryAdapter
            discoveryList.setOnItemClickListener { _, _, position, _ ->
                // Position 0 is the list header
                if (position > 0) {
                    // Converts a list position to an adapter index past the header: tapping
                    // position 3 asks for the system at index 2.
                    val selected = systemDiscoveryModel.getSystemAtIndex(position - 1)
                    val action =
                        SystemDiscoveryFragmentDirections.actionNavigationSystemDiscoveryToNavigationSystemCreator(
                            systemCreatorMode = CreatorMode.DISCOVERY,
                            address = selected?.address,
                            port = "${selected?.port}",
                            servername = selected?.name
                        )
                    this@SystemDiscoveryFragment.navigateTo(action)
                }
            }
            addSystemManuallyButton.setOnClickListener {
                this@SystemDiscoveryFragment.navigateTo(
                    SystemDiscoveryFragmentDirections.actionNavigationSystemDiscoveryToNavigationSystemCreator(
                        systemCreatorMode = CreatorMode.ADD
                    )
                )
            }
        }
        addHeaderToList(container)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches RESUMED and is cancelled when it drops
            // below that, so list updates are not applied while the screen is paused.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                systemDiscoveryModel.discoveredSystems.collect { discoveredSystems ->
                    discoveryAdapter.updateList(discoveredSystems)
                }
            }
        }
        // Tied to the view lifecycle, so the observer is removed with the view and registered
        // again when the view is recreated.
        systemDiscoveryModel.requestClose.observe(this.viewLifecycleOwner, requestCloseObserver)

        return binding?.root
    }

    override fun onDestroyView() {
        // The adapter is detached from the list before the binding reference is dropped; after
        // that, the binding?. calls in this class do nothing.
        binding?.discoveryList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Discovery runs only while the fragment is started; each start is paired with cancel in
        // onStop.
        systemDiscoveryModel.startDiscovery()
    }

    override fun onStop() {
        super.onStop()
        systemDiscoveryModel.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel.setToolbarContent(
            ToolbarContent(
                title = resources.getString(R.string.discovery_title),
                navigationIcon = ToolbarIconResource(
                    R.drawable.ic_back,
                    iconClickListener = { _ -> activity?.onBackPressedDispatcher?.onBackPressed() }
                )
            )
        )
    }

    /**
     * Initialized when the fragment is constructed, before onCreateView registers it, even though
     * it is declared later in the class.
     */
    private val requestCloseObserver = Observer<Unit> {
        // Handle back navigation by back stack
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    private fun addHeaderToList(container: ViewGroup?) {
        // Inflated against container for its layout parameters but not attached; addHeaderView
        // with false makes it non-selectable and moves every item's position up by one.
        layoutInflater.inflate(R.layout.discovery_list_header, container, false).also {
            val systemListHeader = it.findViewById<TextView>(R.id.system_list_header_title)
            // The header text is read back from the inflated layout and rewritten through
            // sizeUpFirstLetter.
            systemListHeader.text = sizeUpFirstLetter(systemListHeader.text as String)
            binding?.discoveryList?.addHeaderView(it, null, false)
        }
    }
}
