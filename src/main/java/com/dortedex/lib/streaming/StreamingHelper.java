/*
 * Static helpers for stream setup. One derives a rendering timeout from a frame rate, with a 5000
 * ms floor. The other masks credentials and three named query parameters in a media URI string.
 */
package com.dortedex.lib.streaming;

public class StreamingHelper {
    public static final long STREAM_START_TIME = 0;
    public static final int DEFAULT_FRAME_RATE = 15;
    public static final int[] DEFAULT_RESOLUTION = new int[]{640, 400};
    private static int DEFAULT_RENDER_TIMEOUT_MILLIS = 5 * 1000;

    public static int calculateRenderingTimeoutInMillis(int frameRate) {
        if (frameRate == 0) {
            return DEFAULT_RENDER_TIMEOUT_MILLIS;
        }
        // Integer division throughout. At frameRate 1: 32 * 1000 + 15 = 32015, which is returned.
        // At 15: 3 * 1000 + 1 = 3001, which is raised to 5000. Zero returns early, before any
        // division by zero.
        int frameRatePerSec = (frameRate + 31) / frameRate;
        int halfFrameRatePerSec = 15 / frameRate;

        int renderingTimeout = frameRatePerSec * 1000 + halfFrameRatePerSec;
        return renderingTimeout < DEFAULT_RENDER_TIMEOUT_MILLIS ? DEFAULT_RENDER_TIMEOUT_MILLIS
                : renderingTimeout;
    }

    /**
     * The replacements also rename the parameter keys to Y1, Y2 and Y3. A null mediaUri throws
     * NullPointerException.
     */
    public static String hideCredentials(String mediaUri) {
        // Hide username and password.
        mediaUri = mediaUri.replaceAll(":\\/\\/.*?:.*?\\@", "://XXXX:XXX@");

        // Hide Axis-Orig-Sw, X_AXIS_DEVICE_SECRET and sid.
        mediaUri = mediaUri.replaceAll("Axis-Orig-Sw=[^&]*", "Y1=XXXX");
        mediaUri = mediaUri.replaceAll("X_AXIS_DEVICE_SECRET=[^&]*", "Y2=XXXX");
        mediaUri = mediaUri.replaceAll("sid=[^&]*", "Y3=XXXX");

        return mediaUri;
    }
}
