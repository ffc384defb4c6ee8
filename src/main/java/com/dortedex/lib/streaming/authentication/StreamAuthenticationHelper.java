package com.dortedex.lib.streaming.authentication;

import com.dortedex.lib.streaming.StreamingMethod;

/**
 * Decides where a stream authenticates: RTSP-carried streams authenticate in RTSP only, HTTP
 * streams in HTTP.
 */
public class StreamAuthenticationHelper {

    private final StreamingMethod streamingMethod;
    private final StreamAuthenticationMethod authenticationMethod;

    public StreamAuthenticationHelper(StreamingMethod streamingMethod,
                                      StreamAuthenticationMethod authenticationMethod) {
        this.streamingMethod = streamingMethod;
        this.authenticationMethod = authenticationMethod;
    }

    public boolean shouldOnlyUseRtspAuthentication() {
        return streamingMethod != null && streamingMethod.isRtsp() && authenticationMethod != null;
    }
}
