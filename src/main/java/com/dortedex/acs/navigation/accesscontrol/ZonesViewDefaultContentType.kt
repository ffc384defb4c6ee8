/*
 * Ignores its argument and returns null for any item, including null.
 */
package com.dortedex.acs.navigation.accesscontrol

// Default content type for zone items: none.
internal object ZonesViewDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
