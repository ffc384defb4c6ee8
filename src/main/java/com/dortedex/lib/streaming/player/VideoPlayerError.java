package com.dortedex.lib.streaming.player;

import com.dortedex.lib.streaming.internal.VideoController;

public enum VideoPlayerError {
    /** The stream could not be opened. */
    OPENING_STREAM,
    /** No decoder here takes the stream's video. */
    UNSUPPORTED_MEDIA,
    /** Reading the stream failed. */
    READING_STREAM,
    /** No frame was rendered in time. */
    RENDER_TIMEOUT,
    /** No frame was read in time. */
    OPENING_STREAM_TIMEOUT,
    /** The stream's certificate was not the one expected. */
    CERTIFICATE_VALIDATION,
    /** The stream was closed. */
    STREAM_CLOSED;

    static VideoPlayerError from(VideoController.Error error) {
        if (error == null) {
            return null;
        }
        switch (error) {
            case CONFIGURING_MEDIA_CODEC:
                return UNSUPPORTED_MEDIA;
            case READING_STREAM:
                return READING_STREAM;
            case RENDER_TIMEOUT:
                return RENDER_TIMEOUT;
            case OPENING_STREAM_TIMEOUT:
                return OPENING_STREAM_TIMEOUT;
            case OPENING_STREAM_CERT_VALIDATION:
                return CERTIFICATE_VALIDATION;
            case STREAM_CLOSED:
                return STREAM_CLOSED;
            case OPENING_STREAM:
            case OPENING_FFMPEG_STREAM:
            default:
                return OPENING_STREAM;
        }
    }
}
