/*
 * Row data carrying an Intent, title and icons; its id is the title's hash, so equal titles share
 * an id.
 */
package com.dortedex.acs.itemlist

import android.content.Intent
import android.graphics.drawable.Drawable

data class IntentItem(val intent: Intent, val title: String, val icon: Drawable?, val secondaryDrawable: Drawable? = null) : ListItem {
    override val type: Int
        get() = ListItem.INTENT
    override val id: Long
        get() = title.hashCode().toLong()
}
