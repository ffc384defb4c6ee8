package com.dortedex.acs.navigation.more.notificationsettings.local

import android.content.Context
import android.widget.LinearLayout
import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat
import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo

/**
 * The Preferences element to show in the Local notification settings screen
 */
class LocalNotificationSystemView(
    context: Context,
    private var localSettingsListener: LocalSettingsListener,
    private val system: SystemInfo
) : SwitchPreferenceCompat(context) {

    init {
        // This layout replaces the default switch layout and must contain a LinearLayout with id
        // switchContainerView, or the cast in onBindViewHolder throws.
        layoutResource = R.layout.preference_local_system_view
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val container = holder.findViewById(R.id.switchContainerView) as LinearLayout

        // Clicks on the switch container are consumed without further action
        container.setOnClickListener {
        }
    }

    /**
     * Receives the database id of the tapped system.
     */
    interface LocalSettingsListener {
        fun onLocalSystemClicked(systemDatabaseId: Long)
    }
}
