/*
 * Checked AccWsException subtype that adds no state and only forwards a message, a message with a
 * cause, or a cause to its parent.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsNoContactException extends AccWsException {

    public AccWsNoContactException(String message) {
        super(message);
    }

    public AccWsNoContactException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccWsNoContactException(Throwable cause) {
        super(cause);
    }
}
