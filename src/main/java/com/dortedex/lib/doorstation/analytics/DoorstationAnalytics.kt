package com.dortedex.lib.doorstation.analytics

/** Where the library reports how each door-station call went. */
interface DoorstationAnalytics {
    fun logEndCall(info: AnalyticsCallInfo)
}

/** Holds the app's DoorstationAnalytics; until one is set, reports are dropped. */
object DoorstationAnalyticsManager {
    private val none = object : DoorstationAnalytics {
        override fun logEndCall(info: AnalyticsCallInfo) {}
    }
    private var doorstationAnalytics: DoorstationAnalytics = none

    @JvmStatic
    fun getDoorstationAnalytics(): DoorstationAnalytics = doorstationAnalytics

    @JvmStatic
    fun setDoorstationAnalytics(doorstationAnalytics: DoorstationAnalytics?) {
        this.doorstationAnalytics = doorstationAnalytics ?: none
    }
}
