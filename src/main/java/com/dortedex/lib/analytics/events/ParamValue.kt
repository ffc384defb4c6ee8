package com.dortedex.lib.analytics.events

/**
 * A value of an analytics parameter; [analyticsId] is the text that is reported.
 */
interface ParamValue {
    val analyticsId: String
}
