/*
 * Maps an index to its zone's content type, which may be null.
 */
package com.dortedex.acs.navigation.accesscontrol

internal class ZonesViewItemContentType(val contentType: (item: Zone) -> Any?, val items: List<Zone>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
