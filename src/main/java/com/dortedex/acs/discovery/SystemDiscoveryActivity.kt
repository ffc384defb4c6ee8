/*
 * Shows the systems found by discovery and lets the user pick one or add one by hand. The activity
 * gets a SystemDiscoveryViewModel, binds it to the layout and feeds its discoveredSystems LiveData
 * into a SystemDiscoveryAdapter, so each new list redraws the rows. Tapping a row sends that
 * system's address, port and name to SystemCreatorActivity in discovery mode. The footer button
 * opens the same activity in add mode. The refresh menu item starts a discovery run, and
 * isPerformingDiscovery switches a loading animation on that item.
 */
package com.dortedex.acs.discovery

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dortedex.acs.BaseActivity
import com.dortedex.acs.R
import com.dortedex.acs.SystemCreatorActivity
import com.dortedex.acs.databinding.ActivityDiscoveryBinding
import com.dortedex.acs.helpers.IntentHelper
import com.dortedex.acs.helpers.MenuItemLoadingAnimator

class SystemDiscoveryActivity : BaseActivity() {

    private lateinit var systemDiscoveryModel: SystemDiscoveryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discovery)
        // The provider is scoped to this activity, so the same view model instance is returned
        // again after a configuration change.
        systemDiscoveryModel = ViewModelProvider(this).get(SystemDiscoveryViewModel::class.java)
        val binding = DataBindingUtil.setContentView<ActivityDiscoveryBinding>(this, R.layout.activity_discovery)
        binding.systemDiscoveryViewModel = systemDiscoveryModel
        // With a lifecycle owner set, the binding observes LiveData in the view model and
        // refreshes the bound views when it changes.
        binding.lifecycleOwner = this

        val systemDiscoveryAdapter = SystemDiscoveryAdapter()

        (findViewById(R.id.discovery_list) as ListView).adapter = systemDiscoveryAdapter
        (findViewById(R.id.discovery_list) as ListView).onItemClickListener = AdapterView.OnItemClickListener { parent, view, i, _ ->
            if (i > 0) {
                // Reached only for positions past the header, which sits at position 0. For
                // example, a tap at position 3 opens the system at index 2.
                val startNewActivityIntent = Intent(this, SystemCreatorActivity::class.java)
                val clickedSystem = systemDiscoveryModel.getSystemAtIndex(i-1) // minus 1 because of header
                startNewActivityIntent.putExtra("address", clickedSystem.address)
                startNewActivityIntent.putExtra("port", clickedSystem.port)
                startNewActivityIntent.putExtra("servername", clickedSystem.name)
                startNewActivityIntent.putExtra(IntentHelper.EXTRA_SYSTEM_CREATOR_MODE, IntentHelper.SystemMode.DISCOVERY)
                // If SystemCreatorActivity is already in the task, the activities above it are
                // finished rather than another copy being stacked on top.
                startNewActivityIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(startNewActivityIntent)
            }
        }

        // This adds the header that shifts every system row down by one position, and the click
        // handler above depends on that shift.
        addHeaderAndFooterToList()

        initToolbar()

        // Each emitted list replaces the adapter's contents. LiveData delivers it only while this
        // activity is at least started.
        systemDiscoveryModel.discoveredSystems.observe(this, Observer { newList ->
            systemDiscoveryAdapter.updateList(newList)
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_discovery_system, topToolbar.menu)

        val refreshMenuItem = menu.findItem(R.id.menu_refresh_discovery)

        // Shows the spinner on the refresh item while a discovery run is in progress and hides it
        // when the value turns false.
        systemDiscoveryModel.isPerformingDiscovery.observe(this, Observer {
            if (it) {
                MenuItemLoadingAnimator(this, refreshMenuItem)
                        .showLoadingAnimation()
            } else {
                MenuItemLoadingAnimator(this, refreshMenuItem)
                        .hideLoadingAnimation()
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_refresh_discovery) {
            // The refresh item starts a new discovery run, and the event is still passed on to the
            // superclass.
            systemDiscoveryModel.startDiscovery()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestart() {
        super.onRestart()
        // On coming back from the stopped state without window focus, a new discovery run is
        // started.
        if (!hasWindowFocus()) {
            systemDiscoveryModel.startDiscovery()
        }
    }

    override fun onStop() {
        super.onStop()
        // When the activity stops without window focus, the model is asked to cancel the
        // discovery.
        if (!hasWindowFocus()) {
            systemDiscoveryModel.cancel()
        }
    }

    private fun addHeaderAndFooterToList() {
        // The header is added with isSelectable false, so it takes position 0 but does not respond
        // to clicks.
        val listHeader: View = layoutInflater.inflate(R.layout.discovery_list_header, null, false)
        (findViewById(R.id.discovery_list) as ListView).addHeaderView(listHeader, null, false)

        // The footer comes after the last system row, and its button opens the creator in ADD
        // mode.
        val listFooter: View = layoutInflater.inflate(R.layout.discovery_list_footer, null, false)
        (listFooter.findViewById(R.id.add_system_manually_button) as Button).setOnClickListener {
            IntentHelper.startSystemCreatorActivity(this, IntentHelper.SystemMode.ADD, true)
        }
        (findViewById(R.id.discovery_list) as ListView).addFooterView(listFooter)
    }

    private fun initToolbar() {
        // topToolbar is inherited from BaseActivity. It is assigned here before it becomes the
        // action bar.
        topToolbar = findViewById(R.id.topToolbar)
        topToolbar.setTitle(R.string.discovery_title)
        topToolbar.setNavigationIcon(R.drawable.ic_close)
        setSupportActionBar(topToolbar)
        // The close icon only finishes this activity.
        topToolbar.setNavigationOnClickListener { finish() }
    }
}
