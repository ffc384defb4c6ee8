/*
 * An exception whose message getter always returns one fixed text about missing location
 * permission.
 */
package com.dortedex.acs.notifications

class LocationPermissionMissingException : Exception() {
    override val message: String
        get() = "Location permission missing"
}
