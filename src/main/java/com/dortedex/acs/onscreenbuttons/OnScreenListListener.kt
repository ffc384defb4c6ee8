package com.dortedex.acs.onscreenbuttons

import com.dortedex.acs.data.OSCFeatureGroup

/**
 * Moves the on-screen button list into a feature group, and back to a group's parent.
 */
interface OnScreenListListener {
    fun onFeatureGroupNavigation(oscFeatureGroup: OSCFeatureGroup, oscButtonList: List<OnScreenButton?>)

    fun onListBack(parent: OnScreenHeader)
}
