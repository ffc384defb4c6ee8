package com.dortedex.lib.analytics

import android.app.Activity

/**
 * Reports which screen the user is on. A screen is reported when it is entered, and not again
 * while it stays the current one, until [logExit] resets the tracking.
 */
object AnalyticsScreen {
    private var currentScreen: String? = null

    @JvmStatic
    fun logEntered(activity: Activity?, screen: Any) {
        val screenName = screen.javaClass.simpleName
        if (activity == null || screenName == currentScreen) return
        currentScreen = screenName
        DataAnalyticsManager.instance.logScreenView(screenName, activity.javaClass.simpleName)
    }

    @JvmStatic
    fun logExit(@Suppress("UNUSED_PARAMETER") activity: Activity?) {
        currentScreen = null
    }
}
