/*
 * Checked AccWsException subtype that adds no state and only forwards a message, a message with a
 * cause, or a cause to its parent.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsUnauthorizedException extends AccWsException {
    public AccWsUnauthorizedException(String message) {
        super(message);
    }

    public AccWsUnauthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccWsUnauthorizedException(Throwable cause) {
        super(cause);
    }
}
