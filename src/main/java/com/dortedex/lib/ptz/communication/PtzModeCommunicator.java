package com.dortedex.lib.ptz.communication;

/**
 * Told when PTZ mode is switched on or off, and asked which mode to start in.
 */
public interface PtzModeCommunicator {
    void onPtzModeChanged(boolean isEnabled);

    boolean getInitialPtzModeState();
}
