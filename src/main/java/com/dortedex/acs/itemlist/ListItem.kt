/*
 * Common shape of every row: an id for lookup and an integer type code that the adapter switches
 * on to pick a layout.
 */
package com.dortedex.acs.itemlist

interface ListItem {

    val id: Long

    val type: Int

    companion object ItemType {
        const val LIST_TITLE = 0
        const val MANAGE_SYSTEM = 1
        const val NAV_DIRECTION = 2
        const val PAGE_TITLE = 3
        const val SWITCH_SYSTEM = 4
        const val INTENT = 5
        const val VIDEO_SOURCE = 6
        const val INFORMATION = 7
    }
}
