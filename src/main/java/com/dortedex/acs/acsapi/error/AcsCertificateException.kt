/*
 * A certificate error that can carry the SystemCertificate involved. Only the constructor that
 * takes a certificate sets it, every other constructor leaves it null, and callers can read it but
 * not change it.
 */
package com.dortedex.acs.acsapi.error

import com.dortedex.acs.certificate.SystemCertificate

/**
 * Exception specific to certificate handling.
 */
class AcsCertificateException : AcsException {
    var certificate: SystemCertificate?
        private set

    constructor(message: String) : super(message) {
        certificate = null
    }

    constructor(message: String, exception: Throwable?) : super(message, exception) {
        certificate = null
    }

    constructor(exception: Throwable?) : super(exception) {
        certificate = null
    }

    constructor(message: String, certificate: SystemCertificate?) : super(message) {
        this.certificate = certificate
    }
}
