/*
 * Shared analytics categories, each with an analyticsId derived from its own constant name.
 */
package com.dortedex.lib.analytics.events.constants

import com.dortedex.lib.analytics.events.Category
import com.dortedex.lib.analytics.events.validCategoryId

/**
 * These are the categories we use throughout different streaming libs and apps.
 * Make sure to note and maybe discuss before changing anything!
 */
enum class CoreCategory : Category {
    APPLINK, AUDIO, AUTH, CONFIG, CUSTOM_ACTION, DISCOVERY, DOOR_STATION, EXPORT, GENERAL, LIVE_VIEW, MULTI_VIEW,
    NOTIFICATION, OFFLINE_MODE, PTZ, PLAYBACK, PRIVACY, REMOTE_ACCESS, SITE, TIMELINE, TV, VIEWS
    ;

    /**
     * Computed once per constant when the enum is initialised, so DOOR_STATION gives doorstation.
     * Renaming a constant changes the id that is sent.
     */
    override val analyticsId = this.validCategoryId()
}
