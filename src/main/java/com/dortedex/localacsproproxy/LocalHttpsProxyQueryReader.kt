/*
 * Reads an HTTP request head from a stream, splits it into a request line and a lowercase header
 * map, and parses the request target as a Uri. From that Uri it takes the address, port,
 * fingerprint and id query parameters named by ProxyQueryParam. It then checks the secret
 * parameter against a value that LocalHttpsProxyQueryModifier.generateSecretKey derives from the
 * address. Any missing, malformed or wrong value ends in an IllegalArgumentException; otherwise
 * everything is returned together in one ValidatedHeaderInformation.
 */
package com.dortedex.localacsproproxy

import android.net.Uri
import java.io.InputStream
import java.util.Scanner

object LocalHttpsProxyQueryReader {

    data class ValidatedHeaderInformation(
        val uri: Uri,
        val address: String,
        val port: Int,
        val fingerprint: String,
        val id: Long,
        val headers: Map<String, String> = emptyMap()
    )

    fun validateHeaderInformation(inStream: InputStream): ValidatedHeaderInformation {

        // Read data until end of header - just standard http protocol
        val strBuilder = StringBuilder()
        var nextByte: Int
        /**
         * Bytes are read one at a time, so the loop stops right after "\r\n\r\n" and leaves any
         * body bytes unread in the stream; if the stream ends first, whatever was collected is
         * parsed.
         */
        while (strBuilder.indexOf("\r\n\r\n") == -1) {
            nextByte = inStream.read()
            if (nextByte > -1) {
                strBuilder.append(nextByte.toChar())
            } else {
                break
            }
        }

        // Move through data and find header fields - lines separated by line feeds
        val headerStr = strBuilder.toString()
        /**
         * Lines are split on "\n" only, so each keeps its trailing "\r"; trim() strips it from
         * headers, and on the request line it stays on the last token, the HTTP version.
         */
        val lines = Scanner(headerStr).useDelimiter("\\n")

        if (!lines.hasNext()) throw IllegalArgumentException("No request field found in header.")

        // Get the request field
        val requestStr = lines.next()
        val headers = mutableMapOf<String, String>()
        while (lines.hasNext()) {
            // extract header key and value
            val line = lines.next().trim()
            // A line holding only "\r" trims to empty, which marks the blank line ending the
            // headers.
            if (line.isEmpty()) {
                break
            }
            val separatorPosition: Int = line.indexOf(':')
            // Only the first colon splits, so "Host: cam:443" gives name "host" and value
            // "cam:443"; lines with no colon, or one at position 0, are skipped.
            if (separatorPosition > 0) {
                val name: String = line.substring(0, separatorPosition).trim()
                val value: String = line.substring(separatorPosition + 1).trim()
                // If a header name repeats, the later value replaces the earlier one.
                headers.put(name.lowercase(), value)
            }
        }

        // Get uri - removing trailing empty strings to simplify extraction of uri.
        val requestWithoutEmptyStrings = requestStr.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        /**
         * For "GET /p?X=1 HTTP/1.1\r" the split gives ["GET", "/p?X=1", "HTTP/1.1\r"], so index 1
         * is the request target.
         */
        val uri = Uri.parse(requestWithoutEmptyStrings[1]) ?: throw IllegalArgumentException("No URI provided with request.")

        // Parse and verify destination information from queries
        val targetAddress = getAddress(uri)
        val destinationPort = getPort(uri)
        val targetFingerprint = getFingerprint(uri)
        val targetClientId = getId(uri)
        /**
         * The secret is checked only after all four parameters have parsed, using the address that
         * was just read.
         */
        verifySecret(uri, targetAddress)

        return ValidatedHeaderInformation(
            uri = uri,
            address = targetAddress,
            port = destinationPort,
            fingerprint = targetFingerprint,
            id = targetClientId,
            headers = headers
        )
    }

    private fun getAddress(uri: Uri): String {
        return uri.getQueryParameter(ProxyQueryParam.Address.key) ?: throw IllegalArgumentException("No address provided with request.")
    }

    private fun getPort(uri: Uri): Int {
        // A non-numeric port makes toInt() throw NumberFormatException, which is a subclass of
        // IllegalArgumentException, so callers that catch the latter also see this case.
        return uri.getQueryParameter(ProxyQueryParam.Port.key)?.toInt() ?: throw IllegalArgumentException("No port provided with request")
    }

    private fun getFingerprint(uri: Uri): String {
        return uri.getQueryParameter(ProxyQueryParam.Fingerprint.key) ?: throw IllegalArgumentException("No fingerprint provided with request.")
    }

    private fun getId(uri: Uri): Long {
        return uri.getQueryParameter(ProxyQueryParam.Id.key)?.toLong() ?: throw IllegalArgumentException("No id provided with request.")
    }

    private fun verifySecret(uri: Uri, address: String) {
        // Get the secret provided with the request
        val clientSecret = uri.getQueryParameter(ProxyQueryParam.Secret.key) ?: throw IllegalArgumentException("Abort, null secret not allowed.")
        // An empty secret is rejected before any comparison is made.
        if (clientSecret == "") {
            throw IllegalArgumentException("Abort, empty secret not allowed.")
        }

        // Verify that the incoming request has the correct secret
        val secret = LocalHttpsProxyQueryModifier.generateSecretKey(address)
        if (secret != clientSecret) {
            throw IllegalArgumentException("Abort, secret param value is not correct.")
        }
    }
}
