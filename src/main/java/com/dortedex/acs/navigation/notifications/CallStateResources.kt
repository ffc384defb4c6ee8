package com.dortedex.acs.navigation.notifications

import android.content.Context

import com.dortedex.acs.R
import com.dortedex.acs.database.notification.CallState

/**
 * INITIATED has no text, so callers must handle null.
 */
@androidx.annotation.StringRes
fun CallState.stringResId(): Int? {
    return when (this) {
        CallState.INITIATED -> null
        CallState.ACCEPTED_BY_REMOTE -> R.string.intercom_answered_by_other
        CallState.ANSWERED_BY_USER -> R.string.intercom_answered_by_user
        CallState.NO_ANSWER -> R.string.intercom_missed_call
        CallState.TERMINATED -> R.string.intercom_terminated
    }
}

/**
 * Answered states share one icon, and missed and terminated calls share another.
 */
@androidx.annotation.DrawableRes
fun CallState.iconResId(): Int? {
    return when (this) {
        CallState.INITIATED -> null
        CallState.ACCEPTED_BY_REMOTE -> R.drawable.ic_notification_call_answered
        CallState.ANSWERED_BY_USER -> R.drawable.ic_notification_call_answered
        CallState.NO_ANSWER -> R.drawable.ic_notification_call_missed
        CallState.TERMINATED -> R.drawable.ic_notification_call_missed
    }
}

/**
 * Converts CallState enum to user-friendly UI string.
 * Returns empty string if the context is null or the call state has no text.
 *
 * @param context Application or Activity context for string resource lookup
 * @return UI-friendly call state text, or empty string if not available
 */
fun CallState.toUiString(context: Context?): String {
    // Gives "" when the context is null or the state has no text, such as INITIATED.
    return stringResId()?.let { context?.getString(it) } ?: ""
}
