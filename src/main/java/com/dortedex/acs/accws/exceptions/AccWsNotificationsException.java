/*
 * Checked base exception for notification calls; the client throws it directly for failure codes
 * other than 400, 401 and 403.
 */
package com.dortedex.acs.accws.exceptions;

public class AccWsNotificationsException extends Exception {
    public AccWsNotificationsException(String message) {
        super(message);
    }

    public AccWsNotificationsException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AccWsNotificationsException(Throwable throwable) {
        super(throwable);
    }
}
