/*
 * Checked exception raised when an ACAP configuration exchange, such as reading a device signature
 * reply, cannot be completed.
 */
package com.dortedex.lib.remoteaccess.acap.setup;

public class AcapConfigurationException extends Exception {

    public AcapConfigurationException(String message) {
        super(message);
    }

    public AcapConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }

    public AcapConfigurationException(Throwable cause) {
        super(cause);
    }
}
