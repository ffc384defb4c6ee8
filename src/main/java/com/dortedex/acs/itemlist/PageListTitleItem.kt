package com.dortedex.acs.itemlist

/**
 * Data class to represent a list item that represents a page title in a paged list.
 */
data class PageListTitleItem(val pageTitle: String) : ListItem {
    /**
     * Equal titles give equal ids; different titles can still collide.
     */
    override val id: Long
        get() = pageTitle.hashCode().toLong()

    override val type: Int
        get() = ListItem.PAGE_TITLE
}
