package com.dortedex.acs.analytics.events

import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.analytics.events.Event
import com.dortedex.lib.analytics.events.constants.CoreCategory
import com.dortedex.lib.analytics.events.constants.EventType
import com.dortedex.lib.analytics.events.validEventId

/**
 * Object handling logging of analytics events related to the update server dialog.
 */
object AnalyticsUpdateServerDialog {

    /**
     * Event ids related to update server dialog.
     */
    private enum class ACSEvent : Event {
        UPDATE_SERVER_DIALOG_SHOWN;

        /**
         * Each constant computes its own analytics id when the enum is initialized.
         */
        override val analyticsId: String = validEventId()
    }

    /**
     * User property names for update server dialog.
     */
    object UserProperty {
        /**
         * Name under which the role is reported; its value is always one of the UserRole
         * constants.
         */
        const val USER_ROLE = "UserRole"
    }

    /**
     * User property values for user role.
     */
    object UserRole {
        const val ADMIN = "admin"
        const val NOT_ADMIN = "not_admin"
    }

    /**
     * Log update server dialog shown.
     */
    fun logDialogShown() {
        // No data bundle is attached; only the category, event and type are logged.
        DataAnalyticsManager.getInstance().logEvent(
            category = CoreCategory.GENERAL,
            event = ACSEvent.UPDATE_SERVER_DIALOG_SHOWN,
            eventType = EventType.FEATURE
        )
    }

    /**
     * Sets the user role user property depending on whether the currently logged in user
     * is treated as an admin.
     *
     * @param isAdmin True if believed to be an administrator.
     */
    fun setUserRoleUserProperty(isAdmin: Boolean) =
        DataAnalyticsManager.getInstance().setUserProperty(
            UserProperty.USER_ROLE,
            if (isAdmin) UserRole.ADMIN else UserRole.NOT_ADMIN
        )

}
