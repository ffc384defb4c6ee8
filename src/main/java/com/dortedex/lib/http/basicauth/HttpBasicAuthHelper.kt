/*
 * Builds HTTP Basic credentials and picks a Basic challenge out of WWW-Authenticate header values.
 */
package com.dortedex.lib.http.basicauth

import okio.ByteString.Companion.encode

/**
 * Helper methods related to the HTTP Basic Authentication.
 */
internal object HttpBasicAuthHelper {

    private const val WWW_AUTHENTICATE_CHALLENGE_START = "basic"
    private const val AUTHORIZE_HEADER_START = "Basic "

    fun createAuthorizationRequestHeader(username: String, password: String): String {
        val usernameAndPassword = "$username:$password"
        // The credentials are encoded as ISO-8859-1 bytes and then Base64, with no hashing. For
        // example, user "a" and password "b" give "a:b", then "YTpi", and the header "Basic YTpi".
        val usernameAndPasswordBase64 = usernameAndPassword.encode(charset).base64()
        return "$AUTHORIZE_HEADER_START$usernameAndPasswordBase64"
    }

    /**
     * Find correct challenge in list of possible headers.
     * @param wwwAuthenticateHeaders list of headers to extract correct challenge from.
     * @returns at http basic challenge if there is one in the list, null otherwise.
     */
    fun findHttpBasicChallenge(wwwAuthenticateHeaders: Collection<String>): String? = wwwAuthenticateHeaders.firstOrNull { isWwwAuthenticateHeaderHttpBasicChallenge(it) }
    private val charset = Charsets.ISO_8859_1

    /**
     * Matches any header whose first five characters equal "basic", ignoring case. For example,
     * "Basic realm=x" matches and "Digest realm=x" does not. The length test stops `substring`
     * from throwing on values shorter than five characters.
     */
    private fun isWwwAuthenticateHeaderHttpBasicChallenge(wwwAuthenticateHeader: String): Boolean {
        val CHALLENGE_START_LENGTH = WWW_AUTHENTICATE_CHALLENGE_START.length
        return wwwAuthenticateHeader.length >= CHALLENGE_START_LENGTH
                && wwwAuthenticateHeader.substring(0, CHALLENGE_START_LENGTH).equals(WWW_AUTHENTICATE_CHALLENGE_START, ignoreCase = true)
    }

}
