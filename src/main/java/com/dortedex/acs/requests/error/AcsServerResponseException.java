/*
 * Checked AcsException subtype with no state of its own. Each of its three constructors forwards
 * the message, the cause, or both, to the superclass.
 */
package com.dortedex.acs.requests.error;

public class AcsServerResponseException extends AcsException {

    public AcsServerResponseException(String message) {
        super(message);
    }

    public AcsServerResponseException(String message, Throwable throwable) {
        super(message, throwable);

    }

    public AcsServerResponseException(Throwable throwable) {
        super(throwable);
    }
}
