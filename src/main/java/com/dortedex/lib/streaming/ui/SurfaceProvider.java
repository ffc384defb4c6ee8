package com.dortedex.lib.streaming.ui;

import android.view.Surface;

/**
 * Gives the surface that decoded video is drawn on, and is told the size of the video.
 */
public interface SurfaceProvider {
    /**
     * @return the surface, or null while it isn't there yet.
     */
    Surface getSurface();

    /**
     * Runs once the surface is there; null clears it.
     */
    void setSurfaceAvailableRunnable(Runnable runnable);

    void setMediaSize(int width, int height);
}
