/*
 * Checked AcsException subtype that PostAudioStream declares from its audio request. Each of its
 * three constructors forwards to the superclass unchanged.
 */
package com.dortedex.acs.requests.error;

public class AcsUnauthorizedException extends AcsException {

    public AcsUnauthorizedException(String message) {
        super(message);
    }

    public AcsUnauthorizedException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AcsUnauthorizedException(Throwable throwable) {
        super(throwable);
    }
}
