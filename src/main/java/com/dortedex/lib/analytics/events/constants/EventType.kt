package com.dortedex.lib.analytics.events.constants

/**
 * Helper to differentiate between analytics event flows.
 * Values get added as a param to each created event or bundle.
 *
 * @property eventType the name to add to events and bundles
 */
enum class EventType(val eventType: String) {

    /**
     * Use this for bundles that are using the feature flow.
     * This includes Custom Events/Bundles sent using feature flow or bundles that are supposed to be added to the feature flow.
     */
    FEATURE("feature"),

    /**
     * Use this whenever adding bundles or custom events to the info flow.
     * This includes Default Events types
     */
    INFO("info")
}
