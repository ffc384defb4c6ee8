package com.dortedex.lib.micaudio.exception;

/**
 * An error in the mic audio pipe. The analytics identifier names the kind of error in reports.
 */
public class AudioException extends Exception {

    public AudioException(String message) {
        super(message);
    }

    public String getAnalyticsIdentifier() {
        return "audio_error";
    }
}
