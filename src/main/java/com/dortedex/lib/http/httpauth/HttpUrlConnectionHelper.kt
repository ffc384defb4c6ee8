/*
 * Handles challenge-response authentication over `HttpURLConnection`.
 * `isResponseContainingChallenge` checks for a 401 that carries WWW-Authenticate headers.
 * `createAuthenticationSessionFromChallenge` turns those headers into a basic or digest session.
 * `addAuthorizationHeaderToRequest` then uses the session to set the "authorization" request
 * property, which `HttpURLConnection` accepts only before the connection is made. Response headers
 * are looked up by name ignoring case.
 */
package com.dortedex.lib.http.httpauth

import com.dortedex.lib.http.basicauth.HttpBasicAuthHelper
import com.dortedex.lib.http.basicauth.HttpBasicAuthenticationSession
import com.dortedex.lib.http.httpdigest.HttpDigestAuthenticationSession
import com.dortedex.lib.http.httpdigest.HttpDigestHelper
import com.dortedex.lib.http.httpdigest.HttpUrlConnectionDigestHelper
import java.net.HttpURLConnection

/**
 * Helper methods related to the HttpUrlConnection implementation of HTTP requests.
 */
internal object HttpUrlConnectionHelper {

    /**
     * Determine if this response is containing an authentication challenge or if a response has been made to the request.
     * If the latter one is the case then there is no need to resend the request.
     * @return true if this response is containing an authentication challenge, false otherwise.
     */
    fun isResponseContainingChallenge(connection: HttpURLConnection): Boolean =
            connection.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED && getResponseHeaders(connection, AuthenticationChallengeTypeFactory.HTTP_HEADER_WWW_AUTHENTICATE).isNotEmpty()

    /**
     * Returns null when the connection is null, has no WWW-Authenticate values, or offers neither
     * recognised scheme.
     */
    fun createAuthenticationSessionFromChallenge(connection: HttpURLConnection?): HttpAuthenticationSession? {
        connection?.let {
            val wwwAuthenticateHeaders: Collection<String> = getResponseHeaders(it, AuthenticationChallengeTypeFactory.HTTP_HEADER_WWW_AUTHENTICATE)

            if (wwwAuthenticateHeaders.isEmpty())
                return null

            return when (AuthenticationChallengeTypeFactory.getAuthenticationChallengeType(wwwAuthenticateHeaders)) {
                // A basic session needs nothing from the challenge text.
                AuthenticationChallengeType.BASIC -> HttpBasicAuthenticationSession()
                // The digest challenge is looked up again with the same search that made the
                // factory return DIGEST. Its text feeds the digest session.
                AuthenticationChallengeType.DIGEST -> with(HttpDigestHelper.findHttpDigestChallenge(wwwAuthenticateHeaders)) {
                    HttpDigestHelper.createAuthenticationSessionFromChallenge(this)
                }
                else -> null
            }
        }
        // Reached only for a null connection, because every path inside `let` returns.
        return null
    }

    /**
     * Append the authorization header to the request.
     * @param userName used for the authorization header
     * @param password used for the authorization header
     * @param connection to be appended with a authorization header
     * @param authenticationSession used to calculate the header
     */
    fun addAuthorizationHeaderToRequest(connection: HttpURLConnection, userName: String, password: String, authenticationSession: HttpAuthenticationSession) {
        // Only the digest helper receives the connection as well as the credentials. A session of
        // any other type leaves the request unchanged.
        if (authenticationSession is HttpDigestAuthenticationSession) {
            connection.setRequestProperty("authorization", HttpUrlConnectionDigestHelper.createAuthorizationRequestHeader(userName, password, connection, authenticationSession))
        } else if (authenticationSession is HttpBasicAuthenticationSession) {
            connection.setRequestProperty("authorization", HttpBasicAuthHelper.createAuthorizationRequestHeader(userName, password))
        }
    }

    /**
     * Takes the values of the first key that matches ignoring case. The null key, which holds the
     * status line, never matches. A missing header yields an empty list rather than null.
     */
    private fun getResponseHeaders(connection: HttpURLConnection, headerName: String): List<String> =
            connection.headerFields.entries.firstOrNull { headerName.equals(it.key, ignoreCase = true) }?.value
                    ?: emptyList()
}
