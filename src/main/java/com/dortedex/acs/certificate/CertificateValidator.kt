/*
 * Checks a server's X.509 certificate against a stored fingerprint and turns hex fingerprints into
 * short grouped IDs. validateFingerprints hashes the certificate through getFingerprint and wraps
 * the hash, PEM text and issuer into a SystemCertificate. It has SystemPemFileHandler store the
 * PEM and reports one of three outcomes to the listener. getCertFromPem parses PEM text back into
 * a certificate.
 */
package com.dortedex.acs.certificate

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.security.ByteUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object CertificateValidator {

    const val SHA256 = "SHA-256"
    const val SHA1 = "SHA-1"
    private const val CERT_TYPE_X509 = "X509"
    const val SHA256_LENGTH = 64
    const val SHA1_LENGTH = 40
    private const val BINARY = 2
    private const val HEX = 16
    private const val BINARY_BITS_PER_HEX = 4
    private const val NUMBER_OF_BITS_FOR_EACH_CHARACTER = 5
    private const val NUMBER_OF_CHARACTERS_BETWEEN_SPACES = 4
    private const val NUMBER_OF_LEADING_BITS = 160
    /**
     * convertToCertificateId indexes this with 5-bit values, so its 32 entries cover every index
     * from 0 to 31.
     */
    private val certificateIdAlphabet =
        charArrayOf(
            '1', '2', '3', '4', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'T', 'U', 'V',
            'W', 'X', 'Y', 'Z'
        )

    /**
     * Returns true when the certificate matches oldFingerprint directly or through SHA-1 to
     * SHA-256 migration, and false otherwise. With no listener it returns true without hashing
     * anything.
     */
    @Throws(CertificateEncodingException::class)
    fun validateFingerprints(
        certificate: X509Certificate,
        oldFingerprint: String?,
        certificateListener: CertificateListener<*>?
    ): Boolean {
        if (certificateListener == null) {
            AxisLog.d("CertificateListener was null, skipping fingerprint validation.")
            return true
        } else {
            // A hashing failure is logged and leaves the fingerprint empty instead of aborting, so
            // the comparison and listener calls below still run.
            val fingerprint = try {
                getFingerprint(certificate, algorithm = SHA256)
            } catch (e: CertificateException) {
                AxisLog.e("Error with server certificate!")
                AxisLog.exceptionWithStackTrace(e)
                ""
            } catch (e: NoSuchAlgorithmException) {
                AxisLog.e("Error with server certificate algorithm!")
                AxisLog.exceptionWithStackTrace(e)
                ""
            }

            val systemCertificate = createSystemCertificate(certificate, fingerprint)

            return if (oldFingerprint == fingerprint) {
                SystemPemFileHandler.saveCertPemToDisk(systemCertificate = systemCertificate)
                certificateListener.onCertificateReceived(systemCertificate = systemCertificate)
                true
            } else {
                // Only a 40-character old value is compared against a fresh SHA-1 hash. A match
                // means the certificate is unchanged and only the stored fingerprint format is
                // old.
                if (oldFingerprint != null && oldFingerprint.length == SHA1_LENGTH &&
                    oldFingerprint == getFingerprint(certificate, algorithm = SHA1)
                ) {
                    AxisLog.d("Migration from sha1 to sha256 fingerprint detected.")
                    SystemPemFileHandler.saveCertPemToDisk(systemCertificate = systemCertificate)
                    certificateListener.onCertificateMigrated(systemCertificate = systemCertificate)
                    true
                } else {
                    // The PEM is stored in every branch, so a changed certificate is already on
                    // disk when onFingerprintChanged fires.
                    SystemPemFileHandler.saveCertPemToDisk(systemCertificate = systemCertificate)
                    certificateListener.onFingerprintChanged(newSystemCertificate = systemCertificate)
                    false
                }
            }
        }
    }

    private fun createSystemCertificate(cert: X509Certificate, fingerprint: String): SystemCertificate =
        SystemCertificate(
            fingerprint = fingerprint,
            pemData = CertificatePemConverter.convertToPem(cert),
            issuerDN = cert.issuerDN.toString()
        )

    @Throws(
        NoSuchAlgorithmException::class,
        CertificateEncodingException::class
    )
    /**
     * Hashes the certificate's DER encoding and returns the digest as hex. SHA-256 gives a 32-byte
     * digest and SHA-1 a 20-byte one.
     */
    fun getFingerprint(
        certificate: X509Certificate,
        algorithm: String = SHA256
    ): String {

        val md = MessageDigest.getInstance(algorithm)
        md.update(certificate.encoded)
        return ByteUtils.byteArrayToHexString(md.digest())
    }

    /**
     * Returns null with a warning on any parse failure, and also when the factory yields something
     * that is not an X509Certificate.
     */
    fun getCertFromPem(pemData: String): X509Certificate? = try {
        val inputStream = pemData.byteInputStream()
        (CertificateFactory.getInstance(CERT_TYPE_X509).generateCertificate(inputStream) as? X509Certificate)
    } catch (e: Exception) {
        AxisLog.w("Couldn't create a certificate instance from the supplied pem data", e)
        null
    }

    fun convertToCertificateId(fingerprint: String): String {
        val fingerprintBinary = fingerprint
            .toBigInteger(HEX)
            .toString(BINARY)

        // toString(2) drops leading zero bits. Padding back to four bits per hex digit keeps bit
        // positions aligned before the first 160 bits are taken.
        val filledFingerprintBinary = fingerprintBinary
            .padStart(BINARY_BITS_PER_HEX * fingerprint.length, '0')
            .take(NUMBER_OF_LEADING_BITS)

        // A 64-digit SHA-256 fingerprint gives 256 bits, cut to 160. These become 32 five-bit
        // characters, shown as eight space-separated groups of four.
        return filledFingerprintBinary
            .chunked(NUMBER_OF_BITS_FOR_EACH_CHARACTER)
            .map { bits -> certificateIdAlphabet[bits.toInt(radix = BINARY)] }
            .joinToString("")
            .chunked(NUMBER_OF_CHARACTERS_BETWEEN_SPACES)
            .joinToString(" ")
    }
}
