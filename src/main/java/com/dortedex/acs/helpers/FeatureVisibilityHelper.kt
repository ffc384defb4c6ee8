package com.dortedex.acs.helpers

object FeatureVisibilityHelper {
    /** Callers read this both as a property and as [isDebugBuild] (). */
    @get:JvmName("isDebugBuildFlag")
    var isDebugBuild = false
        private set

    fun isDebugBuild() = isDebugBuild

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
