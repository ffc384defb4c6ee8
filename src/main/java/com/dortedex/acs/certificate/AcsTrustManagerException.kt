package com.dortedex.acs.certificate

import java.security.cert.CertificateException

/**
 * An exception that is thrown when the server certificate does not match the
 * local fingerprint.
 */
class AcsTrustManagerException(val certificate: SystemCertificate) : CertificateException()
