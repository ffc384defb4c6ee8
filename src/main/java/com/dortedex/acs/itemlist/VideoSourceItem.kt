package com.dortedex.acs.itemlist

import android.graphics.drawable.Drawable

/**
 * Data class to represent a list item that represents a video source.
 */
data class VideoSourceItem(
    val source: String,
    val title: String,
    val icon: Drawable?,
    val secondaryDrawable: Drawable? = null
) : ListItem {

    /**
     * Items sharing a source string share an id, whatever their title.
     */
    override val id: Long
        get() = source.hashCode().toLong()

    override val type: Int
        get() = ListItem.VIDEO_SOURCE
}
