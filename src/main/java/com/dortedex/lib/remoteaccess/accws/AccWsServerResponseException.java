/*
 * Checked AccWsException subtype that adds no state and only forwards a message, a message with a
 * cause, or a cause. AccWsResponseParser throws it when a reply lacks a key or reports a failing
 * status.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsServerResponseException extends AccWsException {

    public AccWsServerResponseException(String message) {
        super(message);
    }

    public AccWsServerResponseException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccWsServerResponseException(Throwable cause) {
        super(cause);
    }
}
