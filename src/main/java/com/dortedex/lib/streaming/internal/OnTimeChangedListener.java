package com.dortedex.lib.streaming.internal;

/**
 * Told of the presentation time of each rendered frame, in microseconds, on the main thread.
 */
public interface OnTimeChangedListener {
    void onTimeChanged(long timeInMicros);
}
