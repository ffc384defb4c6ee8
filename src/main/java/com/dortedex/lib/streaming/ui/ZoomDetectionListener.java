package com.dortedex.lib.streaming.ui;

/**
 * Told when the user zooms the video digitally.
 */
public interface ZoomDetectionListener {

    enum GestureType {
        PINCH,
        DOUBLE_TAP
    }

    void onZoomDetected(GestureType gestureType);
}
