/*
 * Builds the navigation directions for each action leaving the manage-systems screen. The
 * companion factories hide the private direction classes, which carry their arguments as
 * properties. Those classes turn the properties into a Bundle only when `arguments` is read.
 * Actions without arguments use ActionOnlyNavDirections with just the action id.
 */
package com.dortedex.acs.navigation.manage

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortedex.acs.R
import com.dortedex.acs.navigation.manage.create.CreatorMode
import java.io.Serializable

class ManageSystemsFragmentDirections private constructor() {
  /**
   * Private so callers go through the companion factory, which has the same defaults.
   */
  private data class ActionManageSystemsToSystemCreator(
    val systemDatabaseId: Long = -1L,
    val systemCreatorMode: CreatorMode = CreatorMode.ADD,
    val address: String? = null,
    val port: String? = null,
    val servername: String? = null
  ) : NavDirections {
    override val actionId: Int = R.id.action_manage_systems_to_system_creator

    /**
     * A new Bundle is built on each read, so it always reflects the current property values.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("systemDatabaseId", this.systemDatabaseId)
        // The Parcelable check comes first, so a CreatorMode that is both is stored as Parcelable.
        // If it is neither, the "systemCreatorMode" key is left out.
        if (Parcelable::class.java.isAssignableFrom(CreatorMode::class.java)) {
          result.putParcelable("systemCreatorMode", this.systemCreatorMode as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CreatorMode::class.java)) {
          result.putSerializable("systemCreatorMode", this.systemCreatorMode as Serializable)
        }
        // Null strings are still stored under their keys, as null values.
        result.putString("address", this.address)
        result.putString("port", this.port)
        result.putString("servername", this.servername)
        return result
      }
  }

  private data class ActionManageSystemsToHelpFlow(
    val staticToolbar: Boolean = false
  ) : NavDirections {
    override val actionId: Int = R.id.action_manage_systems_to_help_flow

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("staticToolbar", this.staticToolbar)
        return result
      }
  }

  companion object {
    fun actionManageSystemsToSystemDiscovery(): NavDirections =
        ActionOnlyNavDirections(R.id.action_manage_systems_to_system_discovery)

    /**
     * Called with no arguments, this gives -1L, CreatorMode.ADD and three null strings.
     */
    fun actionManageSystemsToSystemCreator(
      systemDatabaseId: Long = -1L,
      systemCreatorMode: CreatorMode = CreatorMode.ADD,
      address: String? = null,
      port: String? = null,
      servername: String? = null
    ): NavDirections = ActionManageSystemsToSystemCreator(
      systemDatabaseId,
      systemCreatorMode,
      address,
      port,
      servername
    )

    fun actionManageSystemsToHelpFlow(staticToolbar: Boolean = false): NavDirections =
        ActionManageSystemsToHelpFlow(staticToolbar)

    fun actionNavigationManageSystemsToNavigationMultiview(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_manage_systems_to_navigation_multiview)
  }
}
