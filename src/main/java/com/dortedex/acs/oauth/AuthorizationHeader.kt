/*
 * Builds the value of the Authorization header for remote calls by signing the request with the
 * stored access token and the fixed consumer credentials. Callers always get a String: an empty
 * one means no header could be made, either because no token is stored or because the signer
 * produced no Authorization entry.
 */
package com.dortedex.acs.oauth

import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.remote.notificationservice.NotificationAuthorizationHelper
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.remoteaccess.accws.interfaces.OauthHeaderHelper

/**
 * AuthorizationHeader to generate Authorization header value for making remote calls.
 */
class AuthorizationHeader : OauthHeaderHelper, NotificationAuthorizationHelper {
    override fun generateAuthorization(url: String, httpMethod: String): String {
        // The block runs only when a token is stored; the elvis branch below handles the
        // missing-token case with its own early return.
        AccountPrefsHelper.getInstance().myAxisAccessToken?.let { token ->
            return AuthorizationHeaderSigner().createSignedRequestHeader(
                httpMethod,
                url,
                OAuthConstants.OAUTH_CONSUMER_KEY,
                OAuthConstants.OAUTH_CONSUMER_SECRET,
                token
            )[OAuthConstants.OAUTH_AUTHORIZATION_HEADER_KEY]
                ?: "".also {
                    AxisLog.e("Authorization header is null, so cannot create authorization header.")
                }
        } ?: run {
            AxisLog.d("OAuthToken is null so cannot create authorization header.")
            return ""
        }
    }
}
