package com.dortedex.acs.helpers

/**
 * A helper to parse text information.
 */
object TextHelper {

    /**
     * A function ensures all validation texts get the same string. If support information should be
     * checked for when updating validation text function should be changed then.
     */
    fun getAppVersion(): String {
        // All validation texts share this one fixed version string.
        return "5.2.3"
    }
}
