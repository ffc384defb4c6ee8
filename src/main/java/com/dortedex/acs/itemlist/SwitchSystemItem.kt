package com.dortedex.acs.itemlist

import android.content.res.Resources
import com.dortedex.acs.data.SystemInfo

data class SwitchSystemItem(
    val system: SystemInfo,
) : ListItem {

    /**
     * The id follows the system's stored database id.
     */
    override val id: Long
        get() = system.databaseId

    override val type: Int
        get() = ListItem.SWITCH_SYSTEM

    /**
     * Companion object to contain general functions not bound to instances of the class.
     * Could be calling these functions directly like this SwitchSystemItem.getNbrOfCamerasText()
     */
    companion object {
        /** Reusing function from the other widget types */
        fun getNbrOfCamerasText(system: SystemInfo, resources: Resources): String {
            // Delegates so both item types show the same camera-count text.
            return ManageSystemItem.getNbrOfCamerasText(system, resources)
        }
    }
}
