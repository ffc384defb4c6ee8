/*
 * Reads an HTTP request head from a stream one byte at a time and parses its request line and
 * header fields. It then resolves the organization id, target id and proxy secret, taking each
 * from the headers first and from the URI query parameters second. Any missing or malformed part
 * throws IllegalArgumentException. Once the secret matches the key that
 * ProxyQueryModifier.generateSecretKey derives from the target id, the header bytes already read
 * are put back in front of the rest of the stream, so the caller gets the whole request unchanged.
 */
package com.dortedex.acsproproxy

import android.net.Uri
import com.dortedex.lib.log.AxisLog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.SequenceInputStream
import java.util.Collections
import java.util.Locale
import java.util.Scanner

internal object ProxyQueryReader {

    /**
     * Result of a successful validation; inputStream replays the header bytes already consumed,
     * followed by whatever remains in the original stream.
     */
    data class ValidatedHeaderInformation(
        val uri: Uri,
        val targetId: String,
        val organizationId: String,
        val inputStream: InputStream
    )

    @Throws(IllegalArgumentException::class, IOException::class)
    fun validateHeaderInformation(inputStream: InputStream): ValidatedHeaderInformation {
        val headerString = StringBuilder()
        /**
         * Stops at the blank line that ends the header, so no body bytes are consumed; each byte
         * becomes one char. At end of stream the loop exits with whatever was read, which may lack
         * the terminator.
         */
        while (headerString.indexOf("\r\n\r\n") == -1) {
            val read = inputStream.read()
            if (read > -1) {
                headerString.append(read.toChar())
            } else {
                break
            }
        }

        /**
         * Splits on newline only, so every token keeps its trailing '\r'; the trims in
         * parseHeaderFields remove it, and on the request line it stays on the protocol part.
         */
        val delim = "\\n"
        val headerScanner = Scanner(headerString.toString()).useDelimiter(delim)

        if (!headerScanner.hasNext()) {
            throw IllegalArgumentException("No request field found in header.")
        }

        val requestField = headerScanner.next()
        val headerFields = parseHeaderFields(headerScanner)

        /**
         * Empty trailing pieces are dropped, so "GET /x" yields only 2 components and is rejected;
         * the error message echoes the line with credentials removed.
         */
        val requestComponents = requestField.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (requestComponents.size < 3) {
            throw IllegalArgumentException(
                "Request only has ${requestComponents.size} component(s): ${
                    ProxyQueryModifier.removeCredentials(
                        requestField
                    )
                }"
            )
        }
        // example request:
        // POST http://localhost/axis-cgi/param.cgi HTTP/1.1
        // POST - method
        // http://localhost/axis-cgi/param.cgi - URI
        // HTTP/1.1 - protocol version

        // make sure we have a uri before doing anything
        val uri: Uri = Uri.parse(requestComponents[1]) ?: throw IllegalArgumentException(
            "No URI provided with request."
        )

        // get the organization id
        val organizationId = getOrganizationId(uri, headerFields)

        // get the target id
        val targetId = getTargetId(uri, headerFields)

        // verify that the secret is correct
        verifySecret(uri, headerFields, targetId)

        AxisLog.d("Target id: $targetId, organization id: $organizationId")

        // Need to add the previously read header string as well
        val combinedInputStream = SequenceInputStream(
            Collections.enumeration(
                listOf(
                    ByteArrayInputStream(headerString.toString().toByteArray(Charsets.ISO_8859_1)),
                    inputStream,
                )
            )
        )

        return ValidatedHeaderInformation(
            uri = uri,
            targetId = targetId,
            organizationId = organizationId,
            inputStream = combinedInputStream
        )
    }

    /**
     * Consumes lines until an empty one or the end of the scanner; the "\r" before the blank line
     * trims to empty and ends the loop. Keys are trimmed and lowercased with the default locale,
     * and a repeated key keeps its last value.
     */
    private fun parseHeaderFields(headerScanner: Scanner): HashMap<String, String> {
        val headerFields = HashMap<String, String>()
        while (headerScanner.hasNext()) {
            var field: String = headerScanner.next()
            field = field.trim { it <= ' ' }
            if (field.isEmpty()) break

            // Only the first two pieces are kept, so "Host: a:8080" stores "a" as the value.
            val fieldComponents = field.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // A field with nothing after ':', such as "Host:", loses its empty tail and has one
            // piece, so it is rejected.
            if (fieldComponents.size < 2) {
                throw IllegalArgumentException("Invalid header field: $field")
            }
            val key = fieldComponents[0].lowercase(Locale.getDefault()).trim { it <= ' ' }
            val value = fieldComponents[1].trim { it <= ' ' }
            headerFields[key] = value
        }
        return headerFields
    }

    private fun getOrganizationId(
        uri: Uri,
        headerMap: HashMap<String, String>
    ): String {
        // Looks up the lowercased name because parseHeaderFields lowercases its keys; a header
        // value wins over the query parameter.
        return headerMap["X_AXIS_ORG_ID".lowercase(Locale.getDefault())]
            ?: uri.getQueryParameter("X_AXIS_ORG_ID")
            ?: throw IllegalArgumentException("No organization id provided with request.")
    }

    private fun getTargetId(
        uri: Uri,
        headerMap: HashMap<String, String>
    ) = headerMap["X_AXIS_TARGET_ID".lowercase(Locale.getDefault())]
        ?: uri.getQueryParameter("X_AXIS_TARGET_ID")
        ?: throw IllegalArgumentException("No target id provided with request")

    private fun verifySecret(
        uri: Uri,
        headerMap: Map<String, String>,
        targetId: String
    ) {
        // The header wins over the query, as with the ids; null and empty secrets are rejected
        // separately before the comparison, and a wrong target id also produces a mismatch.
        val secret: String? =
            headerMap["X_AXIS_PROXY_SECRET".lowercase(Locale.getDefault())]
                ?: uri.getQueryParameter("X_AXIS_PROXY_SECRET")

        secret ?: throw IllegalArgumentException("Abort, null secret not allowed.")
        if (secret == "") {
            throw IllegalArgumentException("Abort, empty secret not allowed.")
        }
        if (ProxyQueryModifier.generateSecretKey(targetId) != secret) {
            throw IllegalArgumentException("Abort, secret param value is not correct.")
        }
    }
}
