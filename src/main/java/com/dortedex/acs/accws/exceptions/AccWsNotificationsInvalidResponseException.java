/*
 * Subtype of the notification base exception for an invalid response; its three constructors pass
 * message and cause unchanged to the parent.
 */
package com.dortedex.acs.accws.exceptions;

public class AccWsNotificationsInvalidResponseException extends AccWsNotificationsException {
    public AccWsNotificationsInvalidResponseException(String message) {
        super(message);
    }

    public AccWsNotificationsInvalidResponseException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AccWsNotificationsInvalidResponseException(Throwable throwable) {
        super(throwable);
    }
}
