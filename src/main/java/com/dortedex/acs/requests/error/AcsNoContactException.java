/*
 * Checked AcsException subtype that PostAudioStream declares from its audio request. Its three
 * constructors forward to the superclass.
 */
package com.dortedex.acs.requests.error;

public class AcsNoContactException extends AcsException {

    public AcsNoContactException(String message) {
        super(message);
    }

    public AcsNoContactException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AcsNoContactException(Throwable throwable) {
        super(throwable);
    }
}
