/*
 * Pairs the raw access token string with the parsed user Identity that sign-in yields.
 */
package com.dortedex.authenticator.domain

data class AuthData(
    val accessToken: String,
    val identity: Identity
)
