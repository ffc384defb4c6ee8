package com.dortedex.acs.notifications

/**
 * Trigger subtypes that the app knows by name; analytics reports these under their own names
 * instead of the raw subtype text.
 */
enum class KnownSubType(val subType: String, val analyticsName: String) {
    DOOR_FORCED("DoorForced", "door_forced"),
    DOOR_OPEN_TOO_LONG("DoorOpenTooLong", "door_open_too_long"),
    ACCESS_DENIED("AccessDenied", "access_denied"),
    ACCESS_GRANTED("AccessGranted", "access_granted");

    companion object {
        /** The analytics name of a known subtype (case is ignored), or null for any other text. */
        fun getAnalyticsName(subType: String): String? =
            entries.firstOrNull { it.subType.equals(subType, ignoreCase = true) }?.analyticsName
    }
}
