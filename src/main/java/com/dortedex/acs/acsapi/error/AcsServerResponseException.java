package com.dortedex.acs.acsapi.error;

/**
 * Exception thrown when the response from the ACS server was malformed.
 */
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
