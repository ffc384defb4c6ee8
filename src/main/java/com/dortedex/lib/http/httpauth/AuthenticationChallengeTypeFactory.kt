/*
 * Decides which authentication scheme a set of WWW-Authenticate header values calls for. It asks
 * the digest helper and then the basic helper, and returns null when neither finds a challenge. It
 * also holds the header name that callers use to fetch those values.
 */
package com.dortedex.lib.http.httpauth

import com.dortedex.lib.http.basicauth.HttpBasicAuthHelper
import com.dortedex.lib.http.httpdigest.HttpDigestHelper

object AuthenticationChallengeTypeFactory {
    /**
     * Get the authentication challenge type used in the headers.
     * @param wwwAuthenticateHeaders containing all headers stating authorization is needed
     * @return which authentication method that is needed for authorization
     */
    fun getAuthenticationChallengeType(wwwAuthenticateHeaders: Collection<String>): AuthenticationChallengeType? {
        return when {
            // Digest is tested first, so it wins when both are offered. For example, ["Basic
            // realm=x", "Digest realm=x"] gives DIGEST, and an empty or unrecognised list gives
            // null.
            HttpDigestHelper.findHttpDigestChallenge(wwwAuthenticateHeaders) != null -> AuthenticationChallengeType.DIGEST
            HttpBasicAuthHelper.findHttpBasicChallenge(wwwAuthenticateHeaders) != null -> AuthenticationChallengeType.BASIC
            else -> null
        }
    }

    /**
     * Name of header that in an HTTP response contains information about which authentication that is supported.
     */
    const val HTTP_HEADER_WWW_AUTHENTICATE = "www-authenticate"
}
