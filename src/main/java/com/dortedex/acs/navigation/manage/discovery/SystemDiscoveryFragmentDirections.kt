/*
 * Builds the navigation request from the discovery screen to the system creator screen. The
 * companion function is the only way to get one. It copies its arguments, with the same defaults,
 * into a private data class. That class's actionId names the navigation action, and its arguments
 * getter builds a new Bundle on each read. The Bundle keys are the parameter names, so the
 * receiving screen must read the values under those strings.
 */
package com.dortedex.acs.navigation.manage.discovery

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dortedex.acs.R
import com.dortedex.acs.navigation.manage.create.CreatorMode
import java.io.Serializable

class SystemDiscoveryFragmentDirections private constructor() {

    private data class ActionNavigationSystemDiscoveryToNavigationSystemCreator(
        val systemDatabaseId: Long = -1L,
        val systemCreatorMode: CreatorMode = CreatorMode.ADD,
        val address: String? = null,
        val port: String? = null,
        val servername: String? = null
    ) : NavDirections {
        override val actionId: Int = R.id.action_navigation_system_discovery_to_navigation_system_creator

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Both calls in the discovery screen leave this out, so it stays -1L there.
                result.putLong("systemDatabaseId", this.systemDatabaseId)
                // Checked at run time: CreatorMode is stored as Parcelable if it implements that,
                // otherwise as Serializable; if it is neither, the key is left out of the Bundle.
                if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java)) {
                    result.putParcelable("systemCreatorMode", this.systemCreatorMode as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
                    result.putSerializable("systemCreatorMode", this.systemCreatorMode as Serializable)
                }
                // Null values are stored as null; the manual-add path leaves address, port and
                // servername all null.
                result.putString("address", this.address)
                result.putString("port", this.port)
                result.putString("servername", this.servername)
                return result
            }
    }

    companion object {
        fun actionNavigationSystemDiscoveryToNavigationSystemCreator(
            systemDatabaseId: Long = -1L,
            systemCreatorMode: CreatorMode = CreatorMode.ADD,
            address: String? = null,
            port: String? = null,
            servername: String? = null
        ): NavDirections =
            ActionNavigationSystemDiscoveryToNavigationSystemCreator(
                systemDatabaseId,
                systemCreatorMode,
                address,
                port,
                servername
            )
    }
}
