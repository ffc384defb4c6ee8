/*
 * Checked AcsException subtype with no state of its own. Its three constructors forward the
 * message, the cause, or both, to the superclass.
 */
package com.dortedex.acs.requests.error;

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
