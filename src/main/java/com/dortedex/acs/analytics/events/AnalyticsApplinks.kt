/*
 * Logs one FEATURE event under the APPLINK category when the app is opened from a link described
 * by AnalyticsDeepLinkInfo. The bundle carries the link type and target activity. It also holds
 * the time from link creation to opening when a creation timestamp exists. Finally it gets a
 * success or error status, with the error text added as the reason. The nested objects hold fixed
 * string constants grouped as types, target activities and errors.
 */
package com.dortedex.acs.analytics.events

import android.os.Bundle

import com.dortedex.acs.deeplink.AnalyticsDeepLinkInfo
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Param
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.CoreEvent
import com.dortedex.lib.analytics.events.constants.CoreParam
import com.dortedex.lib.analytics.events.constants.CoreParamValue
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.putLong
import com.dortedex.lib.analytics.events.putString
import com.dortedex.lib.analytics.events.validParamId

object AnalyticsApplinks {
    fun logAppOpenedFromApplink(analyticsDeepLinkInfo: AnalyticsDeepLinkInfo) {
        val bundle = Bundle().apply {
            putString(CoreParam.TYPE, analyticsDeepLinkInfo.deepLinkType)
            putString(ACSParam.TARGET, analyticsDeepLinkInfo.targetActivity)

            // Duration is the current time minus the creation time, in the same unit as
            // currentTimeMillis; for example, created at 1000 and opened at 4500 gives 3500. The
            // entry is omitted when there is no timestamp.
            analyticsDeepLinkInfo.creationTimestamp?.let { createdTime ->
                putLong(ACSParam.DURATION_UNTIL_OPEN, System.currentTimeMillis() - createdTime)
            }

            // A null error means success. Any other value sets the status to ERROR and adds that
            // value as the REASON parameter.
            if (analyticsDeepLinkInfo.error == null) {
                putString(CoreParam.STATUS, CoreParamValue.SUCCESS)
            } else {
                putString(CoreParam.STATUS, CoreParamValue.ERROR)
                analyticsDeepLinkInfo.error?.let { putString(CoreParam.REASON, it) }
            }
        }

        DataAnalyticsManager.getInstance().logEvent(
            CoreCategory.APPLINK,
            CoreEvent.OPEN_APPLICATION,
            bundle,
            EventType.FEATURE
        )
    }

    /**
     * Link type strings.
     */
    object Type {
        const val APP_LINK = "app_link"
        const val NOTIFICATION = "notification"
    }

    /**
     * Short names for the screens a link can target, with UNKNOWN as a fallback value.
     */
    object TargetActivity {
        const val LIVE_VIEW = "live"
        const val MULTIVIEW = "multiview"
        const val PLAYBACK = "playback"
        const val SYSTEMS_LIST = "systemslist"
        const val SETTINGS_LOCAL = "settingslocal"
        const val UNKNOWN = "unknown"
    }

    /**
     * Error reason strings.
     */
    object Error {
        const val SYSTEM_INACCESSIBLE = "system_inaccessible"
        const val CAMERA_NOT_FOUND_IN_SYSTEM = "camera_not_found_in_system"
        const val FAULTY_APP_LINK = "faulty_app_link"
    }

    /**
     * Parameters specific to this event, while type, status and reason use the shared CoreParam
     * ids.
     */
    private enum class ACSParam : Param {
        TARGET,
        DURATION_UNTIL_OPEN;

        override val analyticsId: String = validParamId()
    }
}
