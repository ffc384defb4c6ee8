/*
 * Defines the playback states the player reports and maps the internal VideoState into them,
 * folding several internal states into one outward state.
 */
package com.dortedex.lib.streaming.player;

import com.dortedex.lib.streaming.internal.VideoState;

public enum VideoPlayerState {
    STARTING,
    PLAYING,
    PAUSED,
    STOPPING,
    STOPPED;

    /**
     * DONE, the end of a stream, is on its way to STOPPING.
     */
    static VideoPlayerState from(VideoState videoState) {
        switch (videoState) {
            case STARTING:
                return STARTING;
            case PLAYING:
                return PLAYING;
            case PAUSED:
                return PAUSED;
            case DONE:
            case STOPPING:
                return STOPPING;
            // STOPPED and any internal state not named above both come out as STOPPED.
            case STOPPED:
            default:
                return STOPPED;
        }
    }
}
