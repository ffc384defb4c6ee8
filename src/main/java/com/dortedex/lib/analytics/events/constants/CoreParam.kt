/*
 * Shared analytics param keys, plus a helper for building keys not in the enum.
 */
package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.validParamId

/**
 * These are the params we use throughout different streaming libs and apps.
 * Make sure to note and maybe discuss before changing anything!
 */
enum class CoreParam : Param {
    ACTIVE_TIME, CALL_DURATION, CONNECTION_TYPE, GESTURE, LENGTH, MODEL, NBR_CLIPS, NBR_DAYS, NBR_OF_CAMERAS, ORIENTATION, PLAY_TIME,
    REASON, RETRY_COUNT, RINGING_DURATION, STARTUP_TIME, STATUS, TIME, TYPE, UNLOCK_DOOR
    ;

    companion object {
        /**
         * Builds a free-form key such as duration_load for "load", and does not check it against
         * the enum.
         */
        fun durationFor(action: String) = "duration_$action"
    }

    /**
     * Keeps underscores, so NBR_OF_CAMERAS gives nbr_of_cameras.
     */
    override val analyticsId = this.validParamId()
}
