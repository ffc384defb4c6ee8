/*
 * Checked exception raised by the notification parsing code, usually wrapping the JSONException
 * that caused the failure.
 */
package com.dortedex.acs.accws.notifications;

public class NotificationsException extends Exception {
    public NotificationsException(String message) {
        super(message);
    }

    public NotificationsException(String message, Throwable cause) {
        super(message, cause);
    }

    public NotificationsException(Throwable cause) {
        super(cause);
    }
}
