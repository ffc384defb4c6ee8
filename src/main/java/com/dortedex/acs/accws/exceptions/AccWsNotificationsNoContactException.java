/*
 * Subtype that marks a failure to reach the web service; the client wraps the IOException from
 * executing a call in it.
 */
package com.dortedex.acs.accws.exceptions;

public class AccWsNotificationsNoContactException extends AccWsNotificationsException {
    public AccWsNotificationsNoContactException(String message) {
        super(message);
    }

    public AccWsNotificationsNoContactException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AccWsNotificationsNoContactException(Throwable throwable) {
        super(throwable);
    }
}
