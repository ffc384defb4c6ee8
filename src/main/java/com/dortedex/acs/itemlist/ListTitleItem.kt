/*
 * List header item whose id is its title's hash, so equal titles share an id.
 */
package com.dortedex.acs.itemlist

data class ListTitleItem(val listTitle: String) : ListItem {

    override val id: Long
        get() = listTitle.hashCode().toLong()

    override val type: Int
        get() = ListItem.LIST_TITLE
}
