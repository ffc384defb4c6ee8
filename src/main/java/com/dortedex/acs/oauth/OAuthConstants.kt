/*
 * Holds the header name, the OAuth endpoint paths, the callback URL and the consumer credentials
 * used to sign and start OAuth requests.
 */
package com.dortedex.acs.oauth

object OAuthConstants {
    const val OAUTH_AUTHORIZATION_HEADER_KEY = "Authorization"

    /**
     * The endpoint paths hold no host.
     */
    const val OAUTH_REQUEST_URL = "/oauth/v1.0/request_token"
    const val OAUTH_AUTHORIZE_URL = "/oauth/v1.0/authorize"
    const val OAUTH_LOGIN_URL = "/oauth/v1.0/login.php"
    const val OAUTH_ACCESS_URL = "/oauth/v1.0/access_token"

    const val OAUTH_CALLBACK_URL = "axis-oauth://callback"
    const val OAUTH_CONSUMER_KEY = "YOUR_OAUTH_CONSUMER_KEY"
    const val OAUTH_CONSUMER_SECRET = "YOUR_OAUTH_CONSUMER_SECRET"
}
