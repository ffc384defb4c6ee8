/*
 * Mutable record of one deep link's type, target, error and timestamp.
 */
package com.dortedex.acs.deeplink

data class AnalyticsDeepLinkInfo(
    val deepLinkType: String,
    var targetActivity: String = "unknown",
    var error: String? = null,
    var creationTimestamp: Long? = null
)
