package com.dortedex.lib.streaming.internal;

/**
 * The states of a VideoController. DONE is passed through on the way to STOPPING when a stream
 * reaches its end.
 */
public enum VideoState {
    STARTING,
    PLAYING,
    PAUSED,
    DONE,
    STOPPING,
    STOPPED
}
