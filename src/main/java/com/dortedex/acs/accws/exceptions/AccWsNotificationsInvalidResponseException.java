package com.dortedex.acs.accws.exceptions;

/**
 * Catching AccWsNotificationsException also covers this subtype and every other subtype.
 */
public class AccWsNotificationsInvalidResponseException extends AccWsNotificationsException {
    public AccWsNotificationsInvalidResponseException(String message) {
        super(message);
    }

    public AccWsNotificationsInvalidResponseException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public AccWsNotificationsInvalidResponseException(Throwable throwable) {
        super(throwable);
    }
}
