/*
 * Shows one system as a switch row with a custom layout; tapping the row's container sets the
 * toolbar title to the system's name and passes the listener a settings fragment for that system's
 * database id.
 */
package com.dortedex.acs.notifications.local

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat

import com.dortedex.acs.R
import com.dortedex.acs.data.System
import com.dortedex.acs.settings.LocalNotificationsSystemSettingsFragment
import com.dortedex.acs.settings.SettingsViewModel

class LocalNotificationSystemView(
    context: Context,
    private var settingsFragmentListener: SettingsViewModel.SettingsFragmentListener? = null,
    private val system: System
) : SwitchPreferenceCompat(context) {

    /**
     * Set in init so the layout that holds switchContainerView is inflated when the row's view is
     * first created.
     */
    init {
        layoutResource = R.layout.preference_local_system_view
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        val container = holder?.findViewById(R.id.switchContainerView) as LinearLayout

        // Each bind replaces the container's click listener, so a row keeps only one; with no
        // listener given, taps do nothing.
        container.setOnClickListener {
            settingsFragmentListener?.setToolbarTitle(system.getName())
            settingsFragmentListener?.navigateToFragment(
                LocalNotificationsSystemSettingsFragment.Companion.newInstance(systemId = system.getDatabaseId())
            )
        }
    }
}
