package com.dortedex.acs.itemlist

import android.graphics.drawable.Drawable
import androidx.navigation.NavDirections

/**
 * Data class to represent a list item that should navigate on click.
 */
data class NavDirectionItem(
    val navDirection: NavDirections,
    val title: String,
    val icon: Drawable?,
    val secondaryDrawable: Drawable? = null
) : ListItem {

    /**
     * Two items built from the same navigation action get the same id.
     */
    override val id: Long
        get() = navDirection.actionId.toLong()

    override val type: Int
        get() = ListItem.NAV_DIRECTION
}
