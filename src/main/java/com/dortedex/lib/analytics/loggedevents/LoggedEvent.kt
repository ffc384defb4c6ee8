package com.dortedex.lib.analytics.loggedevents

/**
 * An event that has been logged: its name, when it was last logged and how often.
 */
data class LoggedEvent(val event: String, val timestamp: Long, val eventCount: Int)
