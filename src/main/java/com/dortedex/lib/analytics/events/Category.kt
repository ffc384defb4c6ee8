package com.dortedex.lib.analytics.events

/**
 * An analytics category name; [analyticsId] is the text that is reported.
 */
interface Category {
    val analyticsId: String
}
