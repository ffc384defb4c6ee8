/*
 * Information row data; its id is the title's hash, so equal titles share an id.
 */
package com.dortedex.acs.itemlist

import android.graphics.drawable.Drawable

data class InformationItem(val secondaryText: String, val title: String, val icon: Drawable?) : ListItem {
    override val type: Int
        get() = ListItem.INFORMATION
    override val id: Long
        get() = title.hashCode().toLong()
}
