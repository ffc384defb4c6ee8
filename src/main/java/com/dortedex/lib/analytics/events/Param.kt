package com.dortedex.lib.analytics.events

/**
 * An analytics parameter name; [analyticsId] is the text that is reported.
 */
interface Param {
    val analyticsId: String
}
