package com.dortedex.lib.streaming.internal;

/**
 * Told of a VideoController's state changes, errors and warnings, on the main thread. Only the
 * state change has to be implemented.
 */
public abstract class OnStateChangedListener {

    public abstract void onStateChanged(VideoState newState);

    public void onError(VideoController.Error error) { }

    public void onWarning(VideoController.Warning warning) { }

    public void onRenderingStarted() { }

    public void onNeedStreamForBackwardStep(long timeInMicros) { }
}
