package com.dortedex.authenticator.domain.valueobject

import kotlinx.serialization.Serializable

/**
 * Configuration for browser-based authentication
 */
@Serializable
data class BrowserSignInConfig(
    val authenticationUrl: String,
    val tokenManagementUrl: String,
    val clientId: String,
    val redirectUri: String,
    val additionalParameters: HashMap<String, String> = HashMap(),
    val clientSecret: String? = null,
    val tokenRevocationUrl: String? = null,
    val useEphemeralBrowser: Boolean = false,
    val scopes: String = "openid profile email"
)
