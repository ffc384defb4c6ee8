/*
 * Runs a loopback HTTP server that refuses every request lacking a valid Digest Authorization
 * header with a 401 and a challenge. It then checks that HttpUrlConnectionHelper reads that
 * challenge into a session and signs two later requests with it. The handler recomputes the
 * expected hash from the parameters the client sent. A request passes only when username, realm,
 * nonce, uri and hash all match. Accepted nc values are recorded in arrival order, so the test can
 * check that the session counts its nonce uses.
 */
package com.dortedex.lib.http.httpauth

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.security.MessageDigest

/**
 * A server that asks for HTTP Digest authentication (RFC 2617, qop=auth) and checks each answer.
 */
class HttpUrlConnectionHelperTest {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes, two digits per byte, giving 32 characters, the
     * form the Digest fields use.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun digestSessionAnswersTheChallengeAndCountsTheNonce() {
        // Nonce counts of accepted requests only, in the order they arrived.
        val nonceCounts = mutableListOf<String>()
        // Port 0 lets the system pick a free loopback port; the URL below reads it back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val authorization = exchange.requestHeaders.getFirst("Authorization")
            // Quotes around a value are optional, so both nc=00000001 and realm="cam" are read; a
            // value can not itself contain a comma or a quote.
            val params = authorization?.let { a -> Regex("(\\w+)=\"?([^\",]*)\"?").findAll(a).associate { it.groupValues[1] to it.groupValues[2] } }
            // The expected response is MD5(HA1:nonce:nc:cnonce:auth:HA2), with HA1 =
            // MD5(root:cam:pass) and HA2 = MD5(GET:uri), so a wrong password, method or uri
            // changes the hash.
            val valid = params != null && params["username"] == "root" && params["realm"] == "cam" && params["nonce"] == "n0nce" &&
                params["response"] == md5("${md5("root:cam:pass")}:n0nce:${params["nc"]}:${params["cnonce"]}:auth:${md5("GET:${params["uri"]}")}") &&
                params["uri"] == "/axis-cgi/param.cgi?action=list"
            // Refused requests get the challenge instead of being counted, so the first
            // unauthenticated request adds nothing to the list.
            if (valid) nonceCounts += params!!.getValue("nc") else
                exchange.responseHeaders.add("WWW-Authenticate", "Digest realm=\"cam\", nonce=\"n0nce\", qop=\"auth\"")
            // A length of -1 sends no response body.
            exchange.sendResponseHeaders(if (valid) 200 else 401, -1)
            exchange.close()
        }
        server.start()
        try {
            val url = URL("http://localhost:${server.address.port}/axis-cgi/param.cgi?action=list")
            val first = url.openConnection() as HttpURLConnection
            // This first request has no Authorization header, so the server answers 401 with the
            // challenge.
            assertTrue(HttpUrlConnectionHelper.isResponseContainingChallenge(first))
            val session = HttpUrlConnectionHelper.createAuthenticationSessionFromChallenge(first)!!
            first.disconnect()

            repeat(2) {
                val connection = url.openConnection() as HttpURLConnection
                HttpUrlConnectionHelper.addAuthorizationHeaderToRequest(connection, "root", "pass", session)
                assertEquals(200, connection.responseCode)
                connection.disconnect()
            }
            // One session used twice must send nc 1 and then 2, each as eight hex digits.
            assertEquals(listOf("00000001", "00000002"), nonceCounts)
        } finally {
            server.stop(0)
        }
    }
}
