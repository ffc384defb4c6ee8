/*
 * Common contract for an on-screen button: a numeric type taken from the constants below, and a
 * string id.
 */
package com.dortedex.acs.onscreenbuttons

interface OnScreenButton {
    companion object {
        const val ON_SCREEN_TYPE_FEATURE = 1
        const val ON_SCREEN_TYPE_FEATURE_GROUP = 2
        const val ON_SCREEN_TYPE_ACTION_BUTTON = 3
    }

    val type: Int

    val id: String
}
