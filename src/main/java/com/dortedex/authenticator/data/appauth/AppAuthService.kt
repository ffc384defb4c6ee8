/*
 * Runs OAuth browser sign-in and token refresh on top of AppAuth, turning every outcome into an
 * AuthResult. authenticate launches AuthActivity, then suspends until SignInEventBus emits a
 * Finished event, reporting Redirect events to telemetry along the way. A successful authorization
 * response is exchanged for tokens through the same private requestToken path that refreshTokens
 * uses. requestToken bridges AppAuth's callback into a coroutine and adds basic client-secret
 * authentication when a secret is configured. parseTokenResponse maps exceptions and empty or
 * incomplete responses to errors and builds AuthServiceData from the rest.
 */
package com.dortedex.authenticator.data.appauth

import android.content.Context
import android.net.Uri

import com.dortedex.authenticator.data.AuthServiceData
import com.dortedex.authenticator.domain.AuthError
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.domain.valueobject.BrowserSignInConfig
import com.dortedex.authenticator.domain.CannotRenew
import com.dortedex.authenticator.telemetry.TelemetryHook
import com.dortedex.lib.log.AxisLog

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

/**
 * The single config supplies endpoints, client id, scopes and extra parameters for both browser
 * sign-in and refresh, and all token requests go through the one AuthorizationService held here.
 */
internal class AppAuthService(
    private val context: Context,
    private val service: AuthorizationService,
    private val config: BrowserSignInConfig,
    private val telemetryHook: TelemetryHook
) {
    /**
     * Convenience constructor that builds the AuthorizationService from the given context with a
     * default AppAuth configuration.
     */
    constructor(
        applicationContext: Context,
        config: BrowserSignInConfig,
        telemetryHook: TelemetryHook
    ) : this(
        context = applicationContext,
        service = AuthorizationService(
            applicationContext,
            AppAuthConfiguration.Builder().build()
        ),
        config = config,
        telemetryHook = telemetryHook
    )

    /**
     * Suspends until the browser flow reports a result. Failures map to AuthError values without
     * any network call, while success triggers a token exchange whose result is returned.
     */
    suspend fun authenticate(): AuthResult<AuthError, AuthServiceData> {
        AuthActivity.start(
            context = context,
            authenticationUrl = config.authenticationUrl,
            tokenManagementUrl = config.tokenManagementUrl,
            clientId = config.clientId,
            redirectUri = config.redirectUri,
            useEphemeralBrowser = config.useEphemeralBrowser,
            additionalParameters = config.additionalParameters,
            scopes = config.scopes
        )
        // Redirect events pass through only to notify telemetry. first() takes the first Finished
        // event and stops collecting, so later events are not consumed by this call.
        val signInEvent = SignInEventBus.instance
            .eventFlow
            .onEach { event ->
                if (event is SignInEventBus.SignInEvent.Redirect) {
                    telemetryHook.onRedirect(event.redirectInfo)
                }
            }.filterIsInstance<SignInEventBus.SignInEvent.Finished>()
            .first()

        return when (signInEvent) {
            is SignInEventBus.SignInEvent.SignInFailure -> {
                // Each failure reason is translated one to one: an auth error keeps its exception
                // and result code, while invalid parameters and unknown errors become
                // InternalError messages.
                when (val reason = signInEvent.reason) {
                    is SignInEventBus.SignInEvent.ErrorReason.AuthError ->
                        AuthResult.Error(
                            AuthError.UnderlyingError(
                                reason.exception,
                                "Authentication failed with result code: ${reason.resultCode}"
                            )
                        )
                    is SignInEventBus.SignInEvent.ErrorReason.InvalidParameters ->
                        AuthResult.Error(AuthError.InternalError(reason.message))
                    SignInEventBus.SignInEvent.ErrorReason.UnknownError ->
                        AuthResult.Error(AuthError.InternalError("Unknown error"))
                    SignInEventBus.SignInEvent.ErrorReason.NoBrowserFound ->
                        AuthResult.Error(AuthError.NoBrowserFound)
                    SignInEventBus.SignInEvent.ErrorReason.UserCancelled ->
                        AuthResult.Error(AuthError.UserCancelled)
                }
            }
            is SignInEventBus.SignInEvent.SignInSuccess -> {
                val response = signInEvent.response
                // AppAuth builds the code-exchange request from the authorization response it
                // received.
                val request = response.createTokenExchangeRequest()
                requestToken(request)
            }
        }
    }

    /**
     * Builds a refresh_token grant against the configured endpoints. The passed refresh token is
     * also used as the fallback when the server returns no new one.
     */
    suspend fun refreshTokens(refreshToken: String): AuthResult<AuthError, AuthServiceData> {
        val request = TokenRequest.Builder(
            AuthorizationServiceConfiguration(
                Uri.parse(config.authenticationUrl),
                Uri.parse(config.tokenManagementUrl)
            ),
            config.clientId
        )
            .setGrantType("refresh_token")
            .setScope(config.scopes)
            .setAdditionalParameters(config.additionalParameters)
            .setRefreshToken(refreshToken)
            .build()
        return requestToken(request)
    }

    private suspend fun requestToken(tokenRequest: TokenRequest): AuthResult<AuthError, AuthServiceData> {
        // The continuation is resumed from AppAuth's callback with the already parsed result. The
        // request's own refresh token, which is null for a code exchange, becomes the fallback for
        // parsing.
        return suspendCoroutine { continuation ->
            val callback = AuthorizationService.TokenResponseCallback { response, exception ->
                continuation.resume(
                    parseTokenResponse(exception, response, tokenRequest.refreshToken)
                )
            }
            val clientSecret = config.clientSecret

            // Without a client secret the request uses AppAuth's default client authentication.
            // With one, the secret is sent as HTTP Basic credentials.
            if (clientSecret == null) {
                service.performTokenRequest(tokenRequest, callback)
            } else {
                val clientAuth = ClientSecretBasic(clientSecret)
                service.performTokenRequest(tokenRequest, clientAuth, callback)
            }
        }
    }

    private fun parseTokenResponse(
        exception: AuthorizationException?,
        response: TokenResponse?,
        previousRefreshToken: String?
    ): AuthResult<AuthError, AuthServiceData> {
        if (exception != null) {
            // An invalid_grant error is reported as CannotRenew. Every other error code is wrapped
            // together with its numeric code.
            val error = if (exception.code == AuthorizationException.TokenRequestErrors.INVALID_GRANT.code) {
                CannotRenew
            } else {
                AuthError.UnderlyingError(exception, "AppAuth error, code: ${exception.code}")
            }
            return AuthResult.Error(error)
        }
        // No exception and no response yields an InternalError. A response missing required fields
        // does too, through the null returned by toAuthData.
        return if (response == null) {
            AuthResult.Error(AuthError.InternalError("The token response was empty"))
        } else {
            response.toAuthData(previousRefreshToken)
                ?.let {
                    AuthResult.Success(it)
                }
                ?: AuthResult.Error(AuthError.InternalError("Could not extract valid token"))
        }
    }

    /**
     * Returns null unless an access token and its expiry exist and some refresh token is
     * available. For example, a refresh response with an access token and expiry but no
     * refresh_token keeps the previous refresh token. A code exchange that lacks one has no
     * fallback and fails.
     */
    private fun TokenResponse.toAuthData(
        previousRefreshToken: String? = null
    ): AuthServiceData? {
        val accessToken = accessToken
        if (accessToken == null) {
            AxisLog.v("Access token is null")
            return null
        }
        val expiration = accessTokenExpirationTime
        if (expiration == null) {
            AxisLog.v("Expiration time is null")
            return null
        }
        // The first run logs and yields the fallback. If that is null too, the second run returns
        // null from toAuthData.
        val refreshToken: String = refreshToken
            ?: run {
                AxisLog.v("Refresh token is null, using previous")
                previousRefreshToken
            }
            ?: run {
                AxisLog.v("Refresh token is null")
                return null
            }
        // The ID token is optional and may be null in the result.
        return AuthServiceData(
            accessToken = AuthServiceData.AccessToken(
                token = accessToken,
                expirationTime = expiration
            ),
            refreshToken = refreshToken,
            idToken = idToken
        )
    }
}
