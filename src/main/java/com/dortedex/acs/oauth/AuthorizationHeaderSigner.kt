/*
 * Wraps the header-signing helper so callers can pass plain strings and an OAuthToken instead of
 * building the credential objects themselves.
 */
package com.dortedex.acs.oauth

import com.dortedex.oauth.header.complementation.AuhorizationHeaderHelper
import com.dortedex.oauth.header.complementation.ConsumerCredentials
import com.dortedex.oauth.header.complementation.TokenCredentials

class AuthorizationHeaderSigner {
    private val authorizationHeaderHelper = AuhorizationHeaderHelper()

    /**
     * Returns whatever header map the helper produces, keyed by header name; AuthorizationHeader
     * reads its Authorization entry.
     */
    fun createSignedRequestHeader(
        httpMethod: String,
        requestUrl: String,
        oauthConsumerKey: String,
        oauthConsumerSecret: String,
        oAuthToken: OAuthToken
    ): Map<String, String> =
        authorizationHeaderHelper.createSignedRequestHeader(
            httpMethod, requestUrl,
            ConsumerCredentials(oauthConsumerKey, oauthConsumerSecret),
            TokenCredentials(oAuthToken.token, oAuthToken.secret)
        )
}
