/*
 * Exception type for an ACS operation that was cancelled; JsonClient throws it when a download is
 * stopped through cancelOngoingConnection.
 */
package com.dortedex.acs.acsapi.error;

public class AcsCancelException extends AcsException {

    public AcsCancelException(String message) {
        super(message);
    }

    public AcsCancelException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AcsCancelException(Throwable throwable) {
        super(throwable);
    }
}
