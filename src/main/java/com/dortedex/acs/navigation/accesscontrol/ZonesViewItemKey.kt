/*
 * Maps an index to its zone's key; the index must be within items.
 */
package com.dortedex.acs.navigation.accesscontrol

internal class ZonesViewItemKey(val key: (item: Zone) -> Any, val items: List<Zone>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
