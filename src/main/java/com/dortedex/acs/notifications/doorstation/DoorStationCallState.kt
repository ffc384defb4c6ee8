package com.dortedex.acs.notifications.doorstation

/**
 * The call state changes that a server's door-station event carries in "CallStateChange".
 */
enum class DoorStationCallState(val value: String) {
    INITIATED("Initiated"),
    NO_ANSWER("No_Answer"),
    ACCEPTED_BY_REMOTE("Accepted_By_Remote"),
    TERMINATED("Terminated")
}
