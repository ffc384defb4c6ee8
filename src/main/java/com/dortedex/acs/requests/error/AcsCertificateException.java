/*
 * Checked AcsException subtype that PostAudioStream declares from its audio request. Each of its
 * three constructors forwards to the superclass unchanged.
 */
package com.dortedex.acs.requests.error;

public class AcsCertificateException extends AcsException {

    public AcsCertificateException(String message) {
        super(message);
    }

    public AcsCertificateException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public AcsCertificateException(Throwable throwable) {
        super(throwable);
    }
}
