/*
 * Checked AccWsException subtype that adds no state and only forwards a message, a message with a
 * cause, or a cause.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsBadRequestException extends AccWsException {
    public AccWsBadRequestException(String message) {
        super(message);
    }

    public AccWsBadRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccWsBadRequestException(Throwable cause) {
        super(cause);
    }
}
