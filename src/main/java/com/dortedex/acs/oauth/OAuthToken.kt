/*
 * Holds an access token and the secret used to sign requests.
 */
package com.dortedex.acs.oauth

data class OAuthToken(val token: String, val secret: String)
