/*
 * An AudioException whose analytics identifier is "audio_sink_error"; the message goes to the
 * base.
 */
package com.dortedex.lib.micaudio.exception;

public class AudioSinkException extends AudioException {

    public AudioSinkException(String message) {
        super(message);
    }

    @Override
    public String getAnalyticsIdentifier() {
        return "audio_sink_error";
    }
}
