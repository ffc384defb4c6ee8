package com.dortedex.lib.analytics.events

/**
 * An analytics event name; [analyticsId] is the text that is reported.
 */
interface Event {
    val analyticsId: String
}
