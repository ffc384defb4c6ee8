package com.dortedex.lib.streaming.internal.ffmpeg;

/**
 * The stream's video codec has no decoder here.
 */
public class InvalidCodecException extends Exception {
    public InvalidCodecException(String message) {
        super(message);
    }
}
