/*
 * Implements X509TrustManager by pinning a single expected fingerprint. Client and server checks
 * both go through validate, which looks only at the leaf certificate chain[0] and asks
 * CertificateValidator to compare it against the stored fingerprint and listener. On a mismatch,
 * validate builds a SystemCertificate from the leaf's SHA-256 fingerprint, its PEM text and its
 * issuer name, then throws AcsTrustManagerException carrying it, so the caller receives the
 * certificate that was presented.
 */
package com.dortedex.acs.certificate

import com.dortedex.lib.log.AxisLog

import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

class AcsTrustManager(
    private val fingerprint: String,
    private val certificateListener: CertificateListener<*>
) : X509TrustManager {
    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String) {
        validate(chain)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String) {
        validate(chain)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return emptyArray()
    }

    /**
     * Returns null after logging when hashing fails, and validate turns that null into a plain
     * CertificateException.
     */
    private fun getFingerprint(cert: X509Certificate): String? {
        try {
            return CertificateValidator.getFingerprint(cert, "SHA-256")
        } catch (e: CertificateException) {
            AxisLog.exceptionWithStackTrace(e)
        } catch (e: NoSuchAlgorithmException) {
            AxisLog.exceptionWithStackTrace(e)
        }

        return null
    }

    @Throws(CertificateException::class)
    private fun validate(chain: Array<X509Certificate>?) {
        // Both a null chain and a null leaf are rejected with the same message.
        if (chain == null) {
            throw CertificateException("No certificate to validate")
        } else if (chain[0] != null) {
            val matchesFingerprint = CertificateValidator.validateFingerprints(
                chain[0],
                fingerprint,
                certificateListener
            )
            if (!matchesFingerprint) {
                val localFingerprint = getFingerprint(chain[0])
                if (localFingerprint == null) {
                    throw CertificateException("Server fingerprint was invalid")
                } else {
                    val certificate = SystemCertificate(
                        localFingerprint,
                        CertificatePemConverter.convertToPem(chain[0]),
                        chain[0].issuerDN.toString()
                    )
                    // This differs from the plain CertificateExceptions above because the
                    // exception carries the presented certificate's details.
                    throw AcsTrustManagerException(certificate)
                }
            }
        } else {
            throw CertificateException("No certificate to validate")
        }
    }
}
