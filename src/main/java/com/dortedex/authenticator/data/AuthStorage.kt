package com.dortedex.authenticator.data

import android.content.Context
import com.dortedex.authenticator.data.AuthenticationState.Authenticated
import com.dortedex.authenticator.data.AuthenticationState.HasNotAuthenticated
import com.dortedex.authenticator.domain.valueobject.BrowserSignInConfig
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy.DiscardLocal
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy.RevokeRemote
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy.RevokeRemote.DiscardAndRevoke
import com.dortedex.authenticator.domain.valueobject.RevocationStrategy.RevokeRemote.RevokeSilent
import com.dortedex.authenticator.telemetry.TelemetryHook
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Authenticator data component that is responsible for reading and saving
 * information related to the user authentication state.
 *
 * This data source is also able to inform of changes to this data for
 * observation.
 */
internal class AuthStorage(
    private val tokenRevokerFactory: TokenRevokerFactory,
    private val tokenStorage: TokenStorage,
    private val stateStorage: AuthenticationStateStorage,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    /**
     * Passes no dispatcher, so storage work made through this constructor runs on Dispatchers.IO.
     */
    constructor(
        context: Context,
        signInConfig: BrowserSignInConfig,
        telemetryHook: TelemetryHook
    ) : this(
        TokenRevokerFactory(
            signInConfig.tokenRevocationUrl,
            signInConfig.clientId,
            telemetryHook
        ),
        TokenStorageFactory(telemetryHook).getStorage(context),
        AuthenticationStateStorage.getInstance(context)
    )

    /**
     * Observes for changes to the authentication data.
     *
     * @return a [Flow] with the authentication data when persisted.
     */
    val authAndState: Flow<Pair<AuthServiceData?, AuthenticationState>> get() {
        // Only emissions from the state storage trigger this mapping, and each one re-reads the
        // stored tokens on ioDispatcher.
        return stateStorage.get()
            .map { state ->
                val data = tokenStorage.getAuth()
                // Missing tokens override any stored state: a stored Authenticated with no token
                // data yields (null, HasNotAuthenticated), while tokens with no stored state yield
                // (data, Authenticated).
                when {
                    data == null -> null to HasNotAuthenticated
                    state == null -> data to Authenticated
                    else -> data to state
                }
            }.flowOn(ioDispatcher)
    }

    /**
     * Persist authentication data.
     *
     * @param authData The authentication data to save
     * @param state The new state
     */
    suspend fun saveAuthAndState(authData: AuthServiceData, state: AuthenticationState) {
        // Tokens are written before the state, so an observer reacting to the state write already
        // finds the new tokens through getAuth.
        tokenStorage.saveAuth(authData)
        stateStorage.save(state)
    }

    /**
     * Revoke the auth data
     *
     * @param revocationStrategy The strategy to perform to revoke the auth data
     */
    suspend fun revoke(
        revocationStrategy: RevocationStrategy
    ) {
        when (revocationStrategy) {
            // Clears local data without any network call and records HasNotAuthenticated so
            // observers see the signed-out state.
            DiscardLocal -> {
                tokenStorage.clearAuth()
                stateStorage.save(HasNotAuthenticated)
            }
            is RevokeRemote -> {
                // Creating the revoker throws IllegalArgumentException when the factory has no
                // url, so a RevokeRemote strategy then ends before any local data is touched.
                val tokenRevoker = tokenRevokerFactory.createTokenRevoker()
                // With no stored data or no refresh token the remote call is skipped, but the
                // nested strategy below still runs.
                tokenStorage.getAuth()?.refreshToken?.let {
                        refreshToken -> tokenRevoker.revoke(refreshToken)
                }
                // Only DiscardAndRevoke clears local data; RevokeSilent keeps the stored tokens
                // and state unchanged.
                when (revocationStrategy) {
                    is DiscardAndRevoke -> {
                        // Runs after the remote revoke, so if revoke throws, the local tokens and
                        // state stay as they were.
                        tokenStorage.clearAuth()
                        stateStorage.save(HasNotAuthenticated)
                    }
                    is RevokeSilent -> {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Creates [RemoteTokenRevoker] instances for the configured revocation endpoint.
     */
    class TokenRevokerFactory(
        private val url: String?,
        private val clientId: String,
        private val telemetryHook: TelemetryHook,
    ) {

        /**
         * The url is only required here, so configurations without a revocation url work until a
         * remote revocation is requested.
         */
        fun createTokenRevoker(): RemoteTokenRevoker {
            if(url == null) {
                throw IllegalArgumentException("Trying to create a remote token revoker with a missing url")
            }

            // Each call builds a new RemoteTokenRevoker from the same url, clientId and telemetry
            // hook.
            return RemoteTokenRevoker(url, clientId, telemetryHook)
        }

    }
}
