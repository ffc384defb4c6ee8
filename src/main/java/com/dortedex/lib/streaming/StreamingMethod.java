package com.dortedex.lib.streaming;

/**
 * How a stream is carried; the name is what the native client is told.
 */
public enum StreamingMethod {
    RTSP("rtsp", true),
    RTSP_OVER_HTTP("rtsp_over_http", true),
    RTSP_OVER_HTTPS("rtsp_over_https", true),
    HTTP("http", false),
    HTTPS("https", false);

    private final String name;
    private final boolean rtsp;

    StreamingMethod(String name, boolean rtsp) {
        this.name = name;
        this.rtsp = rtsp;
    }

    public boolean isRtsp() {
        return rtsp;
    }

    @Override
    public String toString() {
        return name;
    }
}
