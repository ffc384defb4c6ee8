/*
 * Wraps a browser-based sign-in authenticator as an app-wide singleton and translates its results
 * into the app's own AuthState and AuthAccount types. configureInstance must run before instance
 * is read; it builds the wrapper from an environment flag and an AppVariant redirect URL.
 * Construction reads authState, so the underlying authenticator is created at that point.
 * Afterwards, sign-in, token and revocation calls all go through that one authenticator, and its
 * errors are narrowed to a few AuthResponseError cases.
 */
package com.dortedex.auth

import android.content.Context
import com.dortedex.auth.analytics.AuthTelemetryHook
import com.dortedex.auth.domain.AuthAccount
import com.dortedex.auth.domain.AuthResponseError
import com.dortedex.auth.domain.AuthState
import com.dortedex.authenticator.domain.AuthError
import com.dortedex.authenticator.domain.Authenticator
import com.dortedex.authenticator.domain.AuthenticatorFactory
import com.dortedex.authenticator.domain.Identity
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.domain.valueobject.BrowserSignInConfig
import com.dortedex.authenticator.domain.valueobject.Method
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AxisAuthenticator private constructor(
    applicationContext: Context,
    isStageUsed: Boolean = false,
    redirectUrl: String,
) {
    /**
     * One isStageUsed flag selects all three endpoints together, so a Stage authorize URL is never
     * paired with Prod token or revocation URLs. The authenticator is also given an
     * AuthTelemetryHook.
     */
    private val authenticator: Authenticator by lazy {
        AuthenticatorFactory().getAuthenticator(
            Method.BrowserSignIn(
                applicationContext,
                BrowserSignInConfig(
                    authenticationUrl = if (isStageUsed) Environment.Stage.authUrl else Environment.Prod.authUrl,
                    tokenManagementUrl = if (isStageUsed) {
                        Environment.Stage.tokenManagementUrl
                    } else {
                        Environment.Prod.tokenManagementUrl
                    },
                    clientId = CLIENT_ID,
                    redirectUri = redirectUrl,
                    tokenRevocationUrl = if (isStageUsed) {
                        Environment.Stage.revocationUrl
                    } else {
                        Environment.Prod.revocationUrl
                    }
                ),
            ),
            telemetryHook = AuthTelemetryHook()
        )
    }

    /**
     * Each object holds a matching set of authorize, token and revoke endpoints for one backend.
     */
    sealed class Environment(
        val authUrl: String,
        val tokenManagementUrl: String,
        val revocationUrl: String,
    ) {
        data object Stage : Environment(
            authUrl = "https://auth-stage.vendor.example/oauth2/oauth-authorize",
            tokenManagementUrl = "https://auth-stage.vendor.example/oauth2/oauth-token",
            revocationUrl = "https://auth-stage.vendor.example/oauth2/oauth-revoke"
        )

        data object Prod : Environment(
            authUrl = "https://auth.vendor.example/oauth2/oauth-authorize",
            tokenManagementUrl = "https://auth.vendor.example/oauth2/oauth-token",
            revocationUrl = "https://auth.vendor.example/oauth2/oauth-revoke"
        )
    }

    /**
     * The variant changes only the redirect URL handed to browser sign-in; the auth endpoints
     * still come from isStageUsed.
     */
    sealed class AppVariant(val redirectUrl: String) {
        data object Beta : AppVariant(redirectUrl = "https://www.vendor.example/@mobileapp/acs-beta/auth")
        data object Debug : AppVariant(redirectUrl = "https://www.vendor.example/@mobileapp/acs-debug/auth")
        data object Release : AppVariant(redirectUrl = "https://www.vendor.example/@mobileapp/acs/auth")
    }

    companion object {
        const val CLIENT_ID = "YOUR_CLIENT_ID"

        /**
         * Stays null until configureInstance runs. Each call replaces it with a new wrapper and a
         * new authenticator.
         */
        private var axisAuthenticatorInstance: AxisAuthenticator? = null

        fun configureInstance(
            applicationContext: Context,
            isStageUsed: Boolean,
            appVariant: AppVariant,
        ) {
            axisAuthenticatorInstance = AxisAuthenticator(
                applicationContext,
                isStageUsed,
                appVariant.redirectUrl,
            )
        }

        /**
         * If the instance is unconfigured, check throws IllegalStateException with the message
         * below, so the !! after it cannot fail.
         */
        val instance: AxisAuthenticator
            get() {
                check(axisAuthenticatorInstance != null) {
                    "The AxisAuthenticator must be configured before used!"
                }
                return axisAuthenticatorInstance!!
            }
    }

    /**
     * This is a property initializer, so it forces the lazy authenticator while the constructor
     * runs. Each emitted state becomes SignedIn with a mapped account, or SignedOut with no error.
     */
    val authState: Flow<AuthState> = authenticator.authState.map { state ->
        when (state) {
            is Authenticator.State.Authenticated ->
                AuthState.SignedIn(toAuthAccount(state.identity))
            is Authenticator.State.NotAuthenticated -> AuthState.SignedOut()
        }
    }

    /**
     * Only two errors keep their identity: UserCancelled becomes UserCanceled and NoBrowserFound
     * stays NoBrowserFound. Any other AuthError, such as a token failure, collapses to Unknown
     * inside SignedOut.
     */
    suspend fun authenticate(): AuthState =
        when (val result = authenticator.authenticate()) {
            is AuthResult.Success -> AuthState.SignedIn(toAuthAccount(result.value.identity))
            is AuthResult.Error -> when (result.value) {
                is AuthError.UserCancelled ->
                    AuthState.SignedOut(AuthResponseError.UserCanceled)
                is AuthError.NoBrowserFound ->
                    AuthState.SignedOut(AuthResponseError.NoBrowserFound)
                else ->
                    AuthState.SignedOut(AuthResponseError.Unknown)
            }
        }

    suspend fun revokeSession() {
        // Uses the DiscardAndRevoke remote strategy rather than choosing a strategy per call.
        authenticator.revokeSession(RevocationStrategy.RevokeRemote.DiscardAndRevoke)
    }

    /**
     * Every error is reduced to null, so callers cannot tell a signed-out user from any other
     * failure.
     */
    suspend fun getAccessToken(): String? =
        when (val result = authenticator.getAccessToken()) {
            is AuthResult.Success -> result.value
            is AuthResult.Error -> null
        }

    suspend fun invalidateTokens() {
        // Hands migrateExistingSession the fixed string "invalid" as the refresh token, with no
        // id token.
        authenticator.migrateExistingSession(
            refreshToken = "invalid",
            idToken = null,
        )
    }

    /**
     * Each missing name or email becomes an empty string, so AuthAccount always receives three
     * non-null values.
     */
    internal fun toAuthAccount(identity: Identity): AuthAccount =
        AuthAccount(
            identity.given_name ?: "",
            identity.family_name ?: "",
            identity.email ?: ""
        )
}
