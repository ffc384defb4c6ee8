/*
 * List item holding one message; its id is the message's hash.
 */
package com.dortedex.acs.itemlist

data class InlineMessageItem(
    val message: String
) : ListItem {
    override val id: Long
        get() = message.hashCode().toLong()

    override val type: Int
        get() = 8
}
