/*
 * Serializable holder for the tokens returned by authentication; the ID token defaults to null.
 */
package com.dortedex.authenticator.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthServiceData(
    val accessToken: AccessToken,
    val refreshToken: String,
    val idToken: String? = null
) {

    /**
     * Keeps each access token together with its expiration time.
     */
    @Serializable
    data class AccessToken(val token: String, val expirationTime: Long)
}
