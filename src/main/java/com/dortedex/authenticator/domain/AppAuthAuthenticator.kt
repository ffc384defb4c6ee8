/*
 * Supplies access tokens for a browser sign-in and keeps the current session both in memory and in
 * AuthStorage. getAccessToken holds a mutex and honours a cool-down after the user cancels. When
 * memory is empty it loads the session from storage, then signs in through AppAuthService, returns
 * the token as it is, or refreshes it when it is close to expiry. Every session change goes
 * through setAndStoreAuth, which updates the in-memory StateFlow that authState turns into public
 * states. A request counter shared by all instances only tags log lines.
 */
package com.dortedex.authenticator.domain

import android.content.Context
import com.dortedex.authenticator.data.AuthServiceData
import com.dortedex.authenticator.data.AuthStorage
import com.dortedex.authenticator.data.AuthenticationState
import com.dortedex.authenticator.data.appauth.AppAuthService
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.domain.valueobject.BrowserSignInConfig
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy
import com.dortedex.authenticator.telemetry.TelemetryHook
import com.dortedex.lib.log.AxisLog
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The internal constructor takes the service, storage, dispatcher and scope as parameters; the
 * public one builds the service and storage from a Context.
 */
class AppAuthAuthenticator internal constructor(
    private val signInConfig: BrowserSignInConfig,
    private val appAuthService: AppAuthService,
    internal val authStorage: AuthStorage,
    private val cancelCooldownMs: Long,
    private val telemetryHook: TelemetryHook,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val scope: CoroutineScope = CoroutineScope(ioDispatcher + SupervisorJob()),
) : Authenticator {
    /**
     * getAccessToken holds this for its whole body, so concurrent callers run one at a time and do
     * not start parallel refreshes or sign-ins; authenticate, revokeSession and
     * migrateExistingSession do not take it.
     */
    private val authDataMutex = Mutex()
    /**
     * Wall-clock milliseconds of the last sign-in the user cancelled; 0 means no cool-down
     * applies.
     */
    private var lastCancelTime = AtomicLong(0)

    constructor(
        context: Context,
        signInConfig: BrowserSignInConfig,
        cancelCooldown: Long,
        telemetryHook: TelemetryHook,
    ) : this(
        signInConfig = signInConfig,
        appAuthService = AppAuthService(context, signInConfig, telemetryHook),
        authStorage = AuthStorage(context, signInConfig, telemetryHook),
        cancelCooldownMs = cancelCooldown,
        telemetryHook = telemetryHook,
    )

    /**
     * Stays null until setAndStoreAuth or a discarding revokeSession writes it; while it is null,
     * getAccessToken and the state collector read AuthStorage instead.
     */
    private val currentAuthAndState = MutableStateFlow<AuthAndState?>(null)

    /**
     * Each collector gets the current value first; flowOn runs the collector's storage read on the
     * IO dispatcher.
     */
    override val authState: Flow<Authenticator.State> = AuthStateFlow(currentAuthAndState, this).flowOn(ioDispatcher)

    override suspend fun getAccessToken(): AuthResult<AuthError, String> {
        val requestId = requestCounter.incrementAndGet()
        AxisLog.v("${getRequestPrefix(requestId)} The user requested a session")

        authDataMutex.withLock {
            // Example: with cancelCooldownMs 5000, a cancel at 10,000 and a request at 13,000 give
            // 3000 < 5000, so the call returns UserCancelled without opening the browser; after
            // resetCancelCooldown the difference is the full epoch time, so the check passes.
            if (System.currentTimeMillis() - lastCancelTime.get() < cancelCooldownMs) {
                AxisLog.e("${getRequestPrefix(requestId)} The user cancelled the authentication flow too recently")
                return AuthResult.Error(AuthError.UserCancelled)
            }
            // The pair read from storage is not written back to memory here, so each call reads
            // storage again until something calls setAndStoreAuth.
            val currentAuth = currentAuthAndState.value ?: withContext(ioDispatcher) {
                authStorage.authAndState.first().let {
                    AuthAndState(it.first, it.second)
                }
            }

            // Any state other than Authenticated, including RefreshTokenExpired, goes straight to
            // a new interactive sign-in.
            if (currentAuth.state != AuthenticationState.Authenticated) {
                AxisLog.d("${getRequestPrefix(requestId)} The user is not authenticated - trying to authenticate")
                return when (val result = authenticate()) {
                    is AuthResult.Error -> AuthResult.Error(result.value)
                    is AuthResult.Success -> AuthResult.Success(result.value.accessToken)
                }
            }

            // An Authenticated state with no data is handled the same way as being signed out.
            val currentAuthData = currentAuth.authData ?: return when (val result = authenticate()) {
                is AuthResult.Error -> AuthResult.Error(result.value)
                is AuthResult.Success -> AuthResult.Success(result.value.accessToken)
            }

            return refreshAuthIfNeeded(currentAuthData).let { refreshResult ->
                when (refreshResult) {
                    is AuthResult.Error -> {
                        // CannotRenew means a new sign-in is the only way forward; if that sign-in
                        // fails, the old data is kept but marked RefreshTokenExpired, which
                        // authState reports as NotAuthenticated with the old identity.
                        if (refreshResult.value is CannotRenew) {
                            telemetryHook.onSessionExpire()
                            AxisLog.e("${getRequestPrefix(requestId)} The refresh token is no longer valid")
                            when (val result = authenticate()) {
                                is AuthResult.Error -> {
                                    AxisLog.e("${getRequestPrefix(requestId)} Re-authentication failed due to ${result.value}")
                                    setAndStoreAuth(currentAuthData, AuthenticationState.RefreshTokenExpired)
                                    AuthResult.Error(result.value)
                                }
                                is AuthResult.Success -> {
                                    AuthResult.Success(result.value.accessToken)
                                }
                            }
                        } else {
                            // Other errors only reach this point after the access token has
                            // expired, because refreshAuthIfNeeded turns them into success while
                            // the old token is still valid; the stored state stays unchanged.
                            AxisLog.e("${getRequestPrefix(requestId)} Failed to refresh token due to ${refreshResult.value}")
                            return AuthResult.Error(refreshResult.value)
                        }
                    }
                    is AuthResult.Success -> {
                        val newAuthData = refreshResult.value
                        // This saves on every successful call, even when no refresh happened and
                        // the data is unchanged.
                        setAndStoreAuth(newAuthData, AuthenticationState.Authenticated)
                        val accessToken = newAuthData.accessToken.token
                        AxisLog.v(
                            "${getRequestPrefix(requestId)} Got session response${
                            if (newAuthData.accessToken.token != currentAuthData.accessToken.token) {
                                ". Refreshed token, " +
                                    "expiry: ${
                                    System.currentTimeMillis().minus(
                                        currentAuthData.accessToken.expirationTime,
                                    )
                                    }ms"
                            } else ""
                            }",
                        )
                        AuthResult.Success(accessToken)
                    }
                }
            }
        }
    }

    /**
     * Discarding strategies also reset memory to HasNotAuthenticated, so authState emits
     * NotAuthenticated(null); RevokeSilent leaves memory untouched, so this call emits no state
     * change.
     */
    override suspend fun revokeSession(strategy: RevocationStrategy) {
        when (strategy) {
            is RevocationStrategy.RevokeRemote.DiscardAndRevoke,
            RevocationStrategy.DiscardLocal,
            -> {
                authStorage.revoke(strategy)
                currentAuthAndState.value = AuthAndState(null, AuthenticationState.HasNotAuthenticated)
            }

            is RevocationStrategy.RevokeRemote.RevokeSilent -> {
                authStorage.revoke(strategy)
            }
        }

        // Clearing the cool-down lets the next getAccessToken open sign-in straight away.
        resetCancelCooldown()
    }

    override suspend fun authenticate(): AuthResult<AuthError, AuthData> {
        val requestId = requestCounter.incrementAndGet()
        AxisLog.v("${getRequestPrefix(requestId)} Authenticating user")
        // The sign-in runs in the authenticator's own scope while the caller stays suspended until
        // resume; cancelling the caller does not cancel the launched work, and the SupervisorJob
        // keeps one failed launch from cancelling the others.
        return suspendCoroutine { continuation ->
            scope.launch {
                val authResult: AuthResult<AuthError, AuthData> = when (val result = appAuthService.authenticate()) {
                    is AuthResult.Error -> {
                        telemetryHook.onAuthenticate(AuthResult.Error(result.value))
                        AxisLog.v("${getRequestPrefix(requestId)} Authentication resulted in: ${AuthResult.Error(result.value)}")
                        if (result.value is AuthError.UserCancelled) {
                            AxisLog.e("${getRequestPrefix(requestId)} The user cancelled the authentication flow")
                            // This timestamp starts the cool-down that getAccessToken checks.
                            lastCancelTime.set(System.currentTimeMillis())
                        }
                        AuthResult.Error(result.value)
                    }

                    is AuthResult.Success -> {
                        val authData = result.value
                        telemetryHook.onAuthenticate(AuthResult.Success(Unit))
                        // The log leaves the tokens out; expiresIn is the expiry minus now, so an
                        // expiry one hour ahead logs about 3600000ms.
                        AxisLog.v(
                            "${getRequestPrefix(requestId)} Authentication resulted in: ${
                            AuthResult.Success(
                                "AuthData(" +
                                    "accessToken=<redacted>, " +
                                    "refreshToken=<redacted>, " +
                                    "expiresIn=${authData.accessToken.expirationTime.let { it - System.currentTimeMillis() }}ms)",
                            )
                            }",
                        )
                        // The session is saved, and authState updated, before the caller resumes,
                        // so a later getAccessToken finds it in memory.
                        setAndStoreAuth(authData, AuthenticationState.Authenticated)
                        resetCancelCooldown()
                        AuthResult.Success(authData.toAuthData())
                    }
                }
                continuation.resume(authResult)
            }
        }
    }

    override fun resetCancelCooldown() {
        lastCancelTime.set(0)
    }

    override suspend fun migrateExistingSession(refreshToken: String, idToken: String?) {
        // The placeholder expiry of 0 makes the first getAccessToken treat the token as stale and
        // refresh it with the given refresh token; if that refresh fails, the error is returned
        // because the expiry has already passed.
        setAndStoreAuth(
            AuthServiceData(
                accessToken = AuthServiceData.AccessToken("", 0L),
                refreshToken = refreshToken,
                idToken = idToken,
            ),
            AuthenticationState.Authenticated,
        )
    }

    /**
     * Returns the data unchanged while more than a minute remains: an expiry 90 seconds ahead
     * passes (90000 > 60000), while one 30 seconds ahead is refreshed.
     */
    private suspend fun refreshAuthIfNeeded(authData: AuthServiceData): AuthResult<AuthError, AuthServiceData> {
        // Treat the token as stale one minute before it expires
        val oneMinuteFromNow = System.currentTimeMillis().plus(60000)
        return if (authData.accessToken.expirationTime > oneMinuteFromNow) {
            AuthResult.Success(authData)
        } else {
            val requestId = requestCounter.incrementAndGet()
            AxisLog.v("${getRequestPrefix(requestId)} Access token considered stale, refreshing")
            appAuthService.refreshTokens(authData.refreshToken).let {
                // Telemetry receives only success or the error, never the token data.
                telemetryHook.onTokenRefresh(
                    when (it) {
                        is AuthResult.Error -> {
                            AuthResult.Error(it.value)
                        }

                        is AuthResult.Success -> {
                            AuthResult.Success(Unit)
                        }
                    },
                )

                AxisLog.v(
                    "${getRequestPrefix(requestId)} Authentication resulted in: ${
                    when (it) {
                        is AuthResult.Error -> {
                            AuthResult.Error(it.value)
                        }

                        is AuthResult.Success -> {
                            AuthResult.Success(
                                "AuthData(" +
                                    "accessToken=<redacted>, " +
                                    "refreshToken=<redacted>, " +
                                    "expiresIn=${it.value.accessToken.expirationTime.let { it - System.currentTimeMillis() }}ms)",
                            )
                        }
                    }
                    }",
                )
                when (it) {
                    is AuthResult.Error -> {
                        // A failure other than CannotRenew falls back to the old data while its
                        // token has not yet expired, so a network error 30 seconds before expiry
                        // still returns the current token; CannotRenew always yields the error.
                        if (it.value !is CannotRenew && authData.accessToken.expirationTime >= System.currentTimeMillis()) {
                            AuthResult.Success(authData)
                        } else {
                            AuthResult.Error(it.value)
                        }
                    }

                    is AuthResult.Success -> {
                        // When the refresh response has no ID token, the previous one is kept, so
                        // the identity in authState survives the refresh.
                        AuthResult.Success(
                            it.value.copy(
                                idToken = it.value.idToken ?: authData.idToken,
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * Memory is set first, so authState collectors see the change at once; the same pair is then
     * saved to storage.
     */
    private suspend fun setAndStoreAuth(authServiceData: AuthServiceData, state: AuthenticationState) {
        currentAuthAndState.value = AuthAndState(authServiceData, state)
        authStorage.saveAuthAndState(authServiceData, state)
    }

    /**
     * Keeps the session data and its state together, so one StateFlow write changes both.
     */
    internal data class AuthAndState(val authData: AuthServiceData?, val state: AuthenticationState)

    private fun getRequestPrefix(requestId: Int) = "(Auth request #$requestId)"

    companion object {
        /**
         * This counter lives in the companion, so every instance shares it and log request numbers
         * keep rising across instances.
         */
        private val requestCounter = AtomicInteger(0)
    }
}

/*
 * Maps the data layer's service response into domain AuthData, turning the optional id token into
 * an Identity; a missing or unparsable token yields an empty Identity, so identity is never null.
 */
internal fun AuthServiceData.toAuthData() = AuthData(
    accessToken = accessToken.token,
    identity = idToken?.toIdentity() ?: Identity()
)

// Falls back to an empty identity when the id token is missing or cannot be parsed.
internal fun String?.toIdentity() = this
    ?.let { idToken ->
        when (val result = Identity.from(idToken)) {
            is AuthResult.Error -> Identity()
            is AuthResult.Success -> {
                // Claims are passed by position, so this order must match Identity's constructor.
                Identity(
                    result.value.sub,
                    result.value.email,
                    result.value.given_name,
                    result.value.family_name
                )
            }
        }
    }
    ?: Identity()
