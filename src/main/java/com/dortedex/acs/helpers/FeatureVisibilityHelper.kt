package com.dortedex.acs.helpers

object FeatureVisibilityHelper {
    var isDebugBuild = false
        private set
    var isBeta = false
        private set

    fun enableBeta() {
        isBeta = true
    }

    fun enableDebugBuild() {
        // A debug build always turns beta on as well.
        isDebugBuild = true
        isBeta = true
    }
}
