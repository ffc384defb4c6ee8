package com.dortedex.acs.accws.exceptions;

/**
 * Base type, also thrown for any status without a more specific subclass.
 */
public class AccWsNotificationsException extends Exception {
    public AccWsNotificationsException(String message) {
        super(message);
    }

    public AccWsNotificationsException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public AccWsNotificationsException(Throwable throwable) {
        super(throwable);
    }
}
