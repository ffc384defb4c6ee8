/*
 * Groups fixed string constants, one per feature group; as const vals they are inlined at compile
 * time wherever they are referenced.
 */
package com.dortedex.acs.data

object FeatureGroupType {
    const val AUTO_FOCUS = "Autofocus"
    /**
     * This value is spelled with a space and an underscore, unlike the other values.
     */
    const val DAY_NIGHT_SHIFT = "Day_night shift"
    const val DEFOG = "Defog"
    const val ELECTRONIC_IMAGE_STABILIZATION = "electronicImageStabilization"
    const val FOCUS_RECALL_ZONE = "FocusRecallZone"
    const val IR_ILLUMINATION = "IRillumination"
    const val PTZ = "PTZ"
    const val SPEED_DRY = "SpeedDry"
    const val TIMED_WIPER = "TimedWiper"
    const val WDR = "WDR"
}
