package com.dortedex.acs.certificate

import android.util.Base64

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.Constants

import java.nio.charset.StandardCharsets
import java.security.cert.Certificate

/**
 * Builds PEM text with 64 Base64 characters per line between the BEGIN and END markers.
 */
object CertificatePemConverter {
    private const val PEM_CERT_BEGIN = "-----BEGIN CERTIFICATE-----\n"

    private const val PEM_CHARS_PER_LINE = 64
    private const val PEM_CERT_END = "\n-----END CERTIFICATE-----"

    /**
     * Any failure is logged and gives null instead of an exception.
     */
    fun convertToPem(certificate: Certificate): String? {
        var pem: String? = null
        try {
            pem = convertCertToPem(certificate)
        } catch (ex: Exception) {
            AxisLog.exception(ex)
        }

        return pem
    }

    private fun convertCertToPem(cert: Certificate?): String? {
        if (cert == null) return null

        try {
            var buffer = PEM_CERT_BEGIN.toByteArray(StandardCharsets.US_ASCII)

            // Get the Base64-encoded certificate without line breaks
            val certBuffer =
                Base64.encode(cert.encoded, Base64.NO_WRAP)

            val lineEndBuffer = Constants.NEW_LINE_BYTES
            var i = 0
            while (PEM_CHARS_PER_LINE * ++i < certBuffer.size) {
                buffer = addToArray(
                    buffer,
                    certBuffer,
                    PEM_CHARS_PER_LINE * (i - 1),
                    PEM_CHARS_PER_LINE
                )
                buffer = addToArray(buffer, lineEndBuffer)
            }
            // The remainder always goes on the last line with no line break after it. For 130
            // bytes it copies from 128 with length 2; for exactly 128 it copies from 64 with
            // length 64.
            buffer = addToArray(
                buffer,
                certBuffer,
                PEM_CHARS_PER_LINE * (i - 1),
                certBuffer.size - PEM_CHARS_PER_LINE * (i - 1)
            )
            // The END marker starts with its own newline, which ends the last data line.
            buffer = addToArray(buffer, PEM_CERT_END.toByteArray())

            return String(buffer, StandardCharsets.US_ASCII)
        } catch (e: Exception) {
            AxisLog.e("Exception: " + e.message)
        }

        return null
    }

    /**
     * Adds a byte array to another byte array.
     *
     * @param src       - Source byte array to have the other byte array added to.
     * @param addition  - The byte array to add to source array.
     *
     * @return A byte array containing source array and the additional array.
     */
    private fun addToArray(
        src: ByteArray,
        addition: ByteArray
    ): ByteArray {
        // Each call allocates a new array holding both inputs; neither input is changed.
        val ret = ByteArray(src.size + addition.size)
        System.arraycopy(src, 0, ret, 0, src.size)
        System.arraycopy(
            addition,
            0,
            ret,
            src.size,
            addition.size
        )
        return ret
    }

    /**
     * Adds a byte array to another byte array.
     *
     * @param src       - Source byte array to have the other byte array added to.
     * @param addition  - The byte array to add to source array.
     * @param startPos  - The position in the addition to start to copy from.
     * @param copyLength    - The number of bytes in addition to copy.
     *
     * @return A byte array containing source array and the additional array.
     */
    private fun addToArray(
        src: ByteArray,
        addition: ByteArray,
        startPos: Int,
        copyLength: Int
    ): ByteArray {
        // copyLength must stay within addition from startPos, or arraycopy throws.
        val addArray = ByteArray(copyLength)
        System.arraycopy(addition, startPos, addArray, 0, copyLength)
        return addToArray(src, addArray)
    }
}
