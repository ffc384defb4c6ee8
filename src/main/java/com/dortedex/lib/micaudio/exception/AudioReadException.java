/*
 * An AudioException whose analytics identifier is "audio_read_error"; the message goes to the
 * base.
 */
package com.dortedex.lib.micaudio.exception;

public class AudioReadException extends AudioException {

    public AudioReadException(String message) {
        super(message);
    }

    @Override
    public String getAnalyticsIdentifier() {
        return "audio_read_error";
    }
}
