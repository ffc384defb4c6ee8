/*
 * Signals rejected authorization; the notification client throws it for HTTP 401 and 403
 * responses, carrying the response message and code.
 */
package com.dortedex.acs.accws.exceptions;

public class AccWSNotificationsUnauthorizedException extends AccWsNotificationsException {
    public AccWSNotificationsUnauthorizedException(String message) {
        super(message);
    }

    public AccWSNotificationsUnauthorizedException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AccWSNotificationsUnauthorizedException(Throwable throwable) {
        super(throwable);
    }
}
