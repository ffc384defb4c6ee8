/*
 * An AudioException whose analytics identifier is "audio_source_error"; the message goes to the
 * base.
 */
package com.dortedex.lib.micaudio.exception;

public class AudioSourceException extends AudioException {

    public AudioSourceException(String message) {
        super(message);
    }

    @Override
    public String getAnalyticsIdentifier() {
        return "audio_source_error";
    }
}
