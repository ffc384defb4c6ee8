/*
 * An AudioException whose analytics identifier is "audio_setup_error"; the message goes to the
 * base.
 */
package com.dortedex.lib.micaudio.exception;

public class AudioSetupException extends AudioException {

    public AudioSetupException(String message) {
        super(message);
    }

    @Override
    public String getAnalyticsIdentifier() {
        return "audio_setup_error";
    }
}
