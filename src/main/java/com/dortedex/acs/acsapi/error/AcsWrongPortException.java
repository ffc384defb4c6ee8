/*
 * JsonClient throws this when a TLS handshake fails and the failure is not put down to a changed
 * certificate fingerprint.
 */
package com.dortedex.acs.acsapi.error;

/**
 * Exception thrown when the port parameter is wrong.
 */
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
