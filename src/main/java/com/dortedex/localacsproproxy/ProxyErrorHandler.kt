/*
 * Writes HTTP error responses to a client socket. Each fixed-status helper passes a status code,
 * an error code and a message to sendJsonError, which builds a small JSON body with Gson and takes
 * the status line text from getStatusText. sendHttpError instead writes a caller-chosen status and
 * a plain-text body. Both paths first check that the socket is open and connected, and log and
 * swallow IOException, so callers never see a write failure. Neither path closes the socket or its
 * stream.
 */
package com.dortedex.localacsproproxy

import com.dortedex.lib.log.AxisLog
import com.google.gson.Gson
import java.io.IOException
import java.io.PrintWriter
import java.net.Socket
import java.nio.charset.Charset

/**
 * Simple error response handler
 */
class ProxyErrorHandler {

    /**
     * A single Gson instance is reused for every error body.
     */
    private val gson = Gson()

    fun sendValidationError(socket: Socket, message: String) {
        sendJsonError(socket, 400, "BAD_REQUEST", message)
    }

    fun sendAuthenticationError(socket: Socket) {
        sendJsonError(socket, 401, "AUTHENTICATION_FAILED", "Authentication failed")
    }

    fun sendFingerprintMismatchError(socket: Socket) {
        sendJsonError(socket, 403, "CERTIFICATE_MISMATCH", "Certificate fingerprint mismatch - server certificate has changed")
    }

    fun sendHttpError(socket: Socket, code: Int, message: String, body: String) {
        if (!isSocketUsable(socket)) {
            AxisLog.w("Cannot send error response - socket is not usable")
            return
        }

        try {
            val outputStream = socket.getOutputStream()
            val response =
                "HTTP/1.1 $code $message\r\n" +
                "Content-Type: text/plain\r\n" +
                "Content-Length: ${body.toByteArray().size}\r\n" +
                "\r\n" +
                body

            // Kotlin's toByteArray() encodes as UTF-8, and Content-Length above counts the
            // UTF-8 bytes of body.
            outputStream.write(response.toByteArray())
            outputStream.flush()
        } catch (e: IOException) {
            AxisLog.v("Failed to send HTTP error response - client likely disconnected")
        }
    }

    fun sendNetworkError(socket: Socket, error: Exception) {
        // If the exception has no message, the string template inserts the text "null".
        sendJsonError(socket, 502, "NETWORK_ERROR", "Failed to connect to target server: ${error.message}")
    }

    fun sendInternalError(socket: Socket, error: Exception) {
        sendJsonError(socket, 500, "INTERNAL_ERROR", "Internal proxy error: ${error.message}")
    }

    private fun sendJsonError(socket: Socket, statusCode: Int, errorCode: String, message: String) {
        if (!isSocketUsable(socket)) {
            AxisLog.w("Cannot send error response - socket is not usable")
            return
        }

        try {
            // Produces, for example, {"error":"BAD_REQUEST","message":"..."} as the body.
            val errorJson = gson.toJson(mapOf(
                "error" to errorCode,
                "message" to message
            ))

            val statusText = getStatusText(statusCode)

            val writer = PrintWriter(socket.getOutputStream())

            // Status line
            writer.println("HTTP/1.1 $statusCode $statusText")
            // Headers
            writer.println("Content-Type: application/json")
            // The length is the byte count of the JSON string in the writer's charset.
            writer.println("Content-Length: ${errorJson.toByteArray(Charset.defaultCharset()).size}")
            // The empty line ends the headers, and the body follows directly after it.
            writer.println()
            // Body
            writer.print(errorJson)

            // PrintWriter buffers its output, so nothing reaches the socket until this flush; the
            // writer is not closed, which leaves the socket open.
            writer.flush()

            AxisLog.v("Sent error response: $statusCode $errorCode")

        } catch (e: IOException) {
            AxisLog.v("Failed to send error response - client likely disconnected")
        }
    }

    private fun isSocketUsable(socket: Socket): Boolean {
        // isConnected stays true after a connected socket is closed, so isClosed has to be checked
        // as well.
        return !socket.isClosed && socket.isConnected
    }

    private fun getStatusText(statusCode: Int): String {
        // Codes not listed here, for example 404, get the generic text "Error".
        return when (statusCode) {
            400 -> "Bad Request"
            401 -> "Unauthorized"
            403 -> "Forbidden"
            500 -> "Internal Server Error"
            502 -> "Bad Gateway"
            else -> "Error"
        }
    }
}
