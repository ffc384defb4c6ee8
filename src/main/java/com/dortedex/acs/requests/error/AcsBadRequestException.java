/*
 * Checked AcsException subtype that PostAudioStream declares from its audio request. Each of its
 * three constructors forwards to the superclass.
 */
package com.dortedex.acs.requests.error;

public class AcsBadRequestException extends AcsException {

    public AcsBadRequestException(String message) {
        super(message);
    }

    public AcsBadRequestException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AcsBadRequestException(Throwable throwable) {
        super(throwable);
    }
}
