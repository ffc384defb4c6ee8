/*
 * Maps each TriggerType to a string resource and an icon resource, with UNKNOWN mapped to null in
 * both, and turns a trigger type into display text by resolving its string resource through a
 * Context.
 */
package com.dortedex.acs.navigation.notifications

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dortedex.acs.R
import com.dortedex.acs.database.notification.TriggerType

/**
 * @return the string resource describing this trigger type, or null for [TriggerType.UNKNOWN].
 */
@StringRes
fun TriggerType.stringResId(): Int? = when (this) {
    TriggerType.MOTION_DETECTION -> R.string.trigger_type_motion_detection
    TriggerType.DEVICE_EVENT -> R.string.trigger_type_device_event
    TriggerType.IO -> R.string.trigger_type_io
    TriggerType.HTTPS -> R.string.trigger_type_https
    TriggerType.ACCESS_CONTROL -> R.string.trigger_type_access_control
    TriggerType.TAMPERING -> R.string.trigger_type_tampering
    TriggerType.SYSTEM -> R.string.trigger_type_system
    TriggerType.MANUAL -> R.string.trigger_type_manual
    TriggerType.CROSS_LINE_DETECTION -> R.string.trigger_type_cross_line_detection
    // Returning null here makes toUiString fall back to description.
    TriggerType.UNKNOWN -> null
}

@DrawableRes
fun TriggerType.iconResId(): Int? = when (this) {
    TriggerType.MOTION_DETECTION -> R.drawable.ic_notification_motion
    TriggerType.DEVICE_EVENT -> R.drawable.ic_notification_device_event
    TriggerType.IO -> R.drawable.ic_notification_io
    TriggerType.HTTPS -> R.drawable.ic_notification_https_trigger
    TriggerType.ACCESS_CONTROL -> R.drawable.ic_notification_access_control
    TriggerType.TAMPERING -> R.drawable.ic_notification_tampering
    TriggerType.SYSTEM -> R.drawable.ic_notification_system_warnings
    TriggerType.MANUAL -> R.drawable.ic_notification_manual_trigger
    TriggerType.CROSS_LINE_DETECTION -> R.drawable.ic_notification_crossline_detection
    // Callers must handle null for UNKNOWN, since no icon is defined for it.
    TriggerType.UNKNOWN -> null
}

/**
 * @return the translated [description] value if translation was at all possible. Valid
 * translations apply to all [TriggerType] cases except UNKNOWN.
 */
fun TriggerType.toUiString(context: Context?): String {
    // Falls back to description when there is no resource id or no context; for example
    // MOTION_DETECTION with a null context yields description, while with a context it yields the
    // resolved trigger_type_motion_detection string.
    return stringResId()?.let { context?.getString(it) } ?: description
}
