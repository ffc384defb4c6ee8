/*
 * Subtype that the notification client throws when the web service answers HTTP 400; its message
 * holds the response message and code.
 */
package com.dortedex.acs.accws.exceptions;

public class AccWsNotificationsInvalidRequestException extends AccWsNotificationsException {
    public AccWsNotificationsInvalidRequestException(String message) {
        super(message);
    }

    public AccWsNotificationsInvalidRequestException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AccWsNotificationsInvalidRequestException(Throwable throwable) {
        super(throwable);
    }
}
