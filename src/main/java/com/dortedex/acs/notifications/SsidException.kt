/*
 * An exception whose message getter always returns one fixed text about a missing SSID.
 */
package com.dortedex.acs.notifications

class SsidException : Exception() {

    override val message: String
        get() = "System missing SSID"
}
