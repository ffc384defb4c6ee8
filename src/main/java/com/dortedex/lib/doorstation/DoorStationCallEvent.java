package com.dortedex.lib.doorstation;

/**
 * What happens to a door-station call: the server's events (the *_BY_REMOTE ones, TERMINATED) and
 * the ways the user ends it.
 */
public enum DoorStationCallEvent {
    INITIATED_BY_REMOTE,
    ACCEPTED_BY_REMOTE,
    NO_ANSWER_BY_REMOTE,
    TERMINATED,
    DECLINED_BY_USER,
    HANG_UP_BY_USER,
    TIMEOUT_REACHED,
    ABANDON_CALL,
    UNKNOWN
}
