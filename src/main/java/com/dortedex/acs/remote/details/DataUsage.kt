/*
 * Holds one organization's data usage snapshot with two times: when the server last changed it and
 * when this client fetched it, the latter deciding cache staleness.
 */
package com.dortedex.acs.remote.details

import java.util.Date

/**
 * @param limit Max data usage limit the organization has in SRA v2.
 * @param usage Current data usage.
 * @param limitReached True if limit has been reached
 * @param updatedAtMillis Local epoch millis for when usage info was changed (according to server).
 * @param fetchedAtMillis When this data usage info was fetched from the server by this client.
 */
data class DataUsage(
    val limit: Long,
    val usage: Long,
    val limitReached: Boolean,
    val updatedAtMillis: Long,
    val fetchedAtMillis: Long,
) {
    /**
     * Shows both millisecond timestamps as Date so log output has readable times in the device's
     * local time zone instead of raw epoch numbers.
     */
    override fun toString(): String {
        val updatedAt = Date(updatedAtMillis)
        val latestFetchAt = Date(fetchedAtMillis)
        return "DataUsage(limit=$limit, usage=$usage, limitReached=$limitReached, updatedAt=$updatedAt, latestFetchAt=$latestFetchAt)"
    }
}
