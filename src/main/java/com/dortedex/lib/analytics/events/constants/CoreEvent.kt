/*
 * Shared analytics event constants, each with an id derived from its name.
 */
package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.validEventId

/**
 * These are the events we use throughout different streaming libs and apps.
 * Make sure to note and maybe discuss before changing anything!
 */
enum class CoreEvent : Event {
    APP_START, CALENDAR, CALL, CENTER, JUMP_TO_NEXT, JUMP_TO_PREVIOUS, OPEN_APPLICATION, OPT_IN, OPT_OUT, ORIENTATION_CHANGE,
    PRESET, PRIVACY_POLICY, QUALITY, REFRESH, REPORT_PROBLEM, SAVE_CLIPS, SCROLL, SNAPSHOT, SIGN_IN, SIGN_OUT, STREAM, ZOOM
    ;

    /**
     * Underscores are dropped, so ORIENTATION_CHANGE is sent as orientationchange. Renaming a
     * constant changes the reported event.
     */
    override val analyticsId = this.validEventId()
}
