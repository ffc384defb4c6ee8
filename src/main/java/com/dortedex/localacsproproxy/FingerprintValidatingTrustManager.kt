/*
 * Pins a TLS server to one certificate by comparing the SHA-256 digest of the leaf certificate's
 * encoded form, written as uppercase hex, against an expected string. checkServerTrusted reports
 * every computed fingerprint to the callback and throws SSLException on an empty chain or a
 * mismatch. It stores the certificate in cert only when the fingerprint matched.
 */
package com.dortedex.localacsproproxy

import com.dortedex.lib.log.AxisLog
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLException
import javax.net.ssl.X509TrustManager

class FingerprintValidatingTrustManager(
    private val expectedFingerprint: String,
    private val onServerFingerprintReceived: (String) -> Unit = { }
) : X509TrustManager {

    var cert: X509Certificate? = null
        private set

    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {}

    @Throws(CertificateEncodingException::class)
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        val serverCert = chain.firstOrNull() ?: run {
            AxisLog.e("SSL: No certificate received from server!")
            throw SSLException("No certificate received from server")
        }

        val fingerprint = getFingerprint(serverCert)
        // Called before the comparison, so the callback also receives fingerprints that are then
        // rejected.
        onServerFingerprintReceived.invoke(fingerprint)

        AxisLog.v("SSL: Server fingerprint  : $fingerprint")
        AxisLog.v("SSL: Expected fingerprint: $expectedFingerprint")

        if (fingerprint != expectedFingerprint) {
            AxisLog.e("SSL: Certificate fingerprint MISMATCH!")
            throw SSLException("Certificate fingerprint mismatch. Expected: $expectedFingerprint, Got: $fingerprint")
        }

        AxisLog.v("SSL: Certificate fingerprint matches - validation passed!")

        cert = serverCert
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()

    @Throws(NoSuchAlgorithmException::class, CertificateEncodingException::class)
    private fun getFingerprint(cert: X509Certificate): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val digestBytes = digest.digest(cert.encoded)
        // Each byte becomes two uppercase hex digits with no separators, negative bytes included,
        // so 0x0A and 0xFF give 0AFF and the result has 64 characters.
        return digestBytes.joinToString("") { "%02X".format(it) }
    }
}
