package com.dortedex.lib.http.httpdigest

import java.net.HttpURLConnection

/**
 * Builds Digest authorization headers for requests made with [HttpURLConnection].
 */
internal object HttpUrlConnectionDigestHelper {

    /**
     * Answers the session's challenge for this connection's method and URL, and counts the use of
     * the nonce, so the next request sends the next nonce count.
     */
    fun createAuthorizationRequestHeader(
        userName: String,
        password: String,
        connection: HttpURLConnection,
        authenticationSession: HttpDigestAuthenticationSession
    ): String {
        val header = HttpDigestHelper.createAuthorizationRequestHeader(
            userName, password, connection.requestMethod, connection.url, authenticationSession
        )
        authenticationSession.nonceCount++
        return header
    }
}
