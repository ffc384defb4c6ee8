package com.dortedex.lib.analytics.events

/**
 * Builds the reported name of an event from its category and event ids, e.g. "doorstation" and
 * "call" give "doorstation_call".
 */
object EventBuilder {
    @JvmStatic
    fun getEvent(category: String, event: String): String = "${category}_$event"
}
