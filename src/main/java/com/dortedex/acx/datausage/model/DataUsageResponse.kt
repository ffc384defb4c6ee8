/*
 * Holds a data limit, current usage, a limit-reached flag and an update time in epoch
 * milliseconds.
 */
package com.dortedex.acx.datausage.model

import java.util.Date

data class DataUsageResponse (
    val limit: Long,
    val usage: Long,
    val limitReached: Boolean,
    val updatedAtMillis : Long
) {
    /**
     * Replaces the generated toString so the update time prints as a Date in the default time
     * zone.
     */
    override fun toString(): String {
        return "DataUsageResponse(" +
                "limit=$limit, usage=$usage, " +
                "limitReached=$limitReached, " +
                "updatedAt=${Date(updatedAtMillis)})"

    }
}
