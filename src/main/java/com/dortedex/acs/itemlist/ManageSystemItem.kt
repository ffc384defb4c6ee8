/*
 * Wraps a SystemInfo as a manage-system row keyed by its database id, and builds that system's
 * camera count label.
 */
package com.dortedex.acs.itemlist

import android.content.res.Resources
import com.dortedex.acs.R
import com.dortedex.acs.data.SystemInfo

data class ManageSystemItem(val system: SystemInfo) : ListItem {

    override val id: Long
        get() = system.databaseId

    override val type: Int
        get() = ListItem.MANAGE_SYSTEM

    companion object {
        fun getNbrOfCamerasText(system: SystemInfo, resources: Resources): String {
            // A count of 0 or 1 uses its own fixed string, and any other count, for example 5, is
            // formatted into systems_list_cameras.
            return when (system.nbrOfCameras) {
                0 -> resources.getString(R.string.systems_list_no_cameras)
                1 -> resources.getString(R.string.systems_list_one_camera)
                else -> String.format(resources.getString(R.string.systems_list_cameras), system.nbrOfCameras)
            }
        }
    }
}
