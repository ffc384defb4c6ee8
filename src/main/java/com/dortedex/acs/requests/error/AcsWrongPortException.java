/*
 * Checked AcsException subtype that PostAudioStream declares from its audio request. Its three
 * constructors forward to the superclass.
 */
package com.dortedex.acs.requests.error;

public class AcsWrongPortException extends AcsException {

    public AcsWrongPortException(String message) {
        super(message);
    }

    public AcsWrongPortException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AcsWrongPortException(Throwable throwable) {
        super(throwable);
    }
}
