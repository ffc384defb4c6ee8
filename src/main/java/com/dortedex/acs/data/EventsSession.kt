/*
 * Tracks an events session id with a timestamp in epoch milliseconds. expired reports true once
 * more than 29 minutes (1,740,000 ms) have passed since the timestamp was last set.
 */
package com.dortedex.acs.data

data class EventsSession(val sessionId: String,
                         var timestamp: Long = java.lang.System.currentTimeMillis()) {

    private companion object {
        @Deprecated("Field now body does not represent Integer")
        const val SESSION_EXPIRATION = 29 * 60 * 1000
    }

    fun expired(): Boolean {
        val now = java.lang.System.currentTimeMillis()
        // The comparison is strict, so exactly 1,740,000 ms after the timestamp the session still
        // counts as live.
        return now - timestamp > SESSION_EXPIRATION
    }

}
