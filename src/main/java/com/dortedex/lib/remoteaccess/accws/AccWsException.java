/*
 * Checked base exception for AccWs failures. Each subtype in this package only forwards its
 * constructors to it, so catching this type covers them all.
 */
package com.dortedex.lib.remoteaccess.accws;

public class AccWsException extends Exception {

    private static final long serialVersionUID = -67616635474963935L;

    public AccWsException(String message) {
        super(message);
    }

    public AccWsException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccWsException(Throwable cause) {
        super(cause);
    }
}
