/*
 * Relays an upstream OkHttp response to a raw client socket as an HTTP/1.1 message. streamResponse
 * writes a status line and filtered headers through writeHeaders, then copies the body in 8 KB
 * reads. The body goes out as chunked frames when its length is unknown, or byte for byte when it
 * is known. Every path returns false on a client disconnect or write failure instead of throwing,
 * and the response is closed on every path once streaming ends.
 */
package com.dortedex.localacsproproxy

import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import okhttp3.Response

/**
 * Handles streaming HTTP responses to clients with proper partial response semantics.
 * Supports both chunked transfer encoding (unknown content-length) and raw streaming.
 * Gracefully handles client disconnections.
 */
class StreamingResponseHandler {
    companion object {
        /**
         * Each read pulls at most 8192 bytes, so no chunk carries more than that; in hex the size
         * line for a full buffer is 2000.
         */
        private const val BUFFER_SIZE = 8192

        /** HTTP line termination sequence. */
        private val CRLF = "\r\n".toByteArray()

        /** Chunked transfer encoding EOF chunk. */
        private val CHUNKED_TERMINATOR = "0\r\n\r\n".toByteArray()
    }

    /**
     * Streams an HTTP response to the client socket.
     * Automatically chooses between chunked and raw streaming based on content-length.
     *
     * @param response The OkHttp response to stream
     * @param clientSocket The client socket to stream to
     * @return true if streaming completed successfully, false if client disconnected
     */
    fun streamResponse(
        response: Response,
        clientSocket: Socket,
    ): Boolean {
        AxisLog.v("Streaming response (${response.code} ${response.message}) to client")

        // This check runs before the try block, so its early return skips the finally and must
        // close the response itself.
        if (clientSocket.isClosed || !clientSocket.isConnected) {
            AxisLog.v("Client socket is already closed, aborting stream")
            response.close()
            return false
        }

        return try {
            val outputStream = clientSocket.getOutputStream()
            // OkHttp reports -1 for an unknown body length, which selects chunked framing; a known
            // length such as 1024 is streamed raw under the upstream Content-Length header.
            val useChunkedEncoding = response.body!!.contentLength() < 0

            // Returning from inside the try still runs the finally, so the response is closed even
            // when writing the headers fails.
            if (!writeHeaders(response, outputStream, useChunkedEncoding)) {
                return false
            }

            if (useChunkedEncoding) {
                streamBodyChunked(response, outputStream, clientSocket)
            } else {
                streamBodyRaw(response, outputStream, clientSocket)
            }
        } catch (e: IOException) {
            // Catches IOExceptions the helpers do not handle themselves, such as a failure in
            // getOutputStream, and reports them as a disconnect.
            AxisLog.v("IO exception during streaming (client likely disconnected): ${e.message}")
            false
        } finally {
            response.close()
        }
    }

    /**
     * Writes HTTP response headers to the client.
     * Filters out hop-by-hop headers and handles chunked encoding.
     *
     * @param response The response with headers
     * @param outputStream Client output stream
     * @param useChunkedEncoding Whether to use chunked transfer encoding
     * @return true if headers written successfully, false if client disconnected
     */
    private fun writeHeaders(
        response: Response,
        outputStream: OutputStream,
        useChunkedEncoding: Boolean,
    ): Boolean =
        try {
            // Status line
            val statusLine = "HTTP/1.1 ${response.code} ${response.message}\r\n"
            outputStream.write(statusLine.toByteArray())

            // Upstream Transfer-Encoding is always dropped because this handler does its own
            // framing. Content-Length is dropped only in chunked mode, where the two headers would
            // conflict.
            response.headers.forEach { (name, value) ->
                val isHopByHop = name.equals("Transfer-Encoding", ignoreCase = true)
                val shouldSkip = isHopByHop || (useChunkedEncoding && name.equals("Content-Length", ignoreCase = true))
                if (!shouldSkip) outputStream.write("$name: $value${"\r\n"}".toByteArray())
            }

            // if content-length unknown (streaming) send header as chunked to let client know that we will stream
            // content in parts (chunks) with known size
            if (useChunkedEncoding) {
                outputStream.write("Transfer-Encoding: chunked\r\n".toByteArray())
            }

            // The blank line ends the header block, and flushing lets the client see the status
            // and headers before any body bytes arrive.
            outputStream.write(CRLF)
            outputStream.flush()
            true
        } catch (e: IOException) {
            AxisLog.v("Failed to write response headers - client likely disconnected: ${e.message}")
            false
        }

    /**
     * Streams response body using chunked transfer encoding.
     */
    @Suppress("NestedBlockDepth")
    private fun streamBodyChunked(
        response: Response,
        outputStream: OutputStream,
        clientSocket: Socket,
    ): Boolean {
        val buffer = ByteArray(BUFFER_SIZE)
        var bytesRead: Int
        var totalBytesStreamed = 0L
        val inputStream = response.body!!.byteStream()

        try {
            // Each pass blocks until upstream delivers data, and the socket is checked only after
            // a read returns, so a departed client is noticed only on the next arrival.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                if (clientSocket.isClosed || !clientSocket.isConnected) {
                    AxisLog.v("Client disconnected during streaming (streamed $totalBytesStreamed bytes)")
                    return false
                }
                try {
                    // Each chunk frame is a hex size line, the data, then CRLF. For example, a
                    // 300-byte read writes "12c", CRLF, the 300 bytes, then CRLF. Flushing after
                    // every chunk pushes data to the client as it arrives.
                    outputStream.write("${bytesRead.toString(16)}\r\n".toByteArray())
                    outputStream.write(buffer, 0, bytesRead)
                    outputStream.write(CRLF)
                    outputStream.flush()
                    totalBytesStreamed += bytesRead
                } catch (e: IOException) {
                    AxisLog.v("Failed to write to socket - client disconnected (streamed $totalBytesStreamed bytes)")
                    return false
                }
            }

            try {
                // The zero-size chunk followed by an empty trailer marks the end of the body; a
                // failure here is only logged, and the method still returns true.
                outputStream.write(CHUNKED_TERMINATOR)
                outputStream.flush()
                AxisLog.v("Streaming complete (chunked), sent EOF. Total bytes: $totalBytesStreamed")
            } catch (e: IOException) {
                AxisLog.v("Failed to send EOF (client may have disconnected): ${e.message}")
            }
            return true
        } finally {
            try {
                // Closing the body stream in finally covers every return, including early
                // disconnect exits; errors on close are logged, not rethrown.
                inputStream.close()
            } catch (e: IOException) {
                AxisLog.w("Error closing input stream", e)
            }
        }
    }

    /**
     * Streams response body without chunked encoding.
     */
    @Suppress("NestedBlockDepth")
    private fun streamBodyRaw(
        response: Response,
        outputStream: OutputStream,
        clientSocket: Socket,
    ): Boolean {
        val buffer = ByteArray(BUFFER_SIZE)
        var bytesRead: Int
        var totalBytesStreamed = 0L
        val inputStream = response.body!!.byteStream()

        try {
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                if (clientSocket.isClosed || !clientSocket.isConnected) {
                    AxisLog.v("Client disconnected during streaming (streamed $totalBytesStreamed bytes)")
                    return false
                }

                try {
                    // Bytes go out unframed, so the client depends on the forwarded Content-Length
                    // to know where the body ends.
                    outputStream.write(buffer, 0, bytesRead)
                    outputStream.flush()
                    totalBytesStreamed += bytesRead
                } catch (e: IOException) {
                    AxisLog.v("Failed to write to socket - client disconnected (streamed $totalBytesStreamed bytes)")
                    return false
                }
            }

            // Reaching the end of stream counts as success; in raw mode nothing is written to mark
            // the end.
            AxisLog.v("Streaming complete (raw), sent EOF. Total bytes: $totalBytesStreamed")
            return true
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
                AxisLog.w("Error closing input stream", e)
            }
        }
    }
}
