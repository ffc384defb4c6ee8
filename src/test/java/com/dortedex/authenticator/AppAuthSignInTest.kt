/*
 * Drives browser sign-in against an HTTPS OAuth server script started for each test.
 * getAccessToken runs on the IO dispatcher while the test plays the browser: it fetches the
 * authorization URL without following redirects and posts the code from the Location header
 * through SignInEventBus. All waiting goes through waitUntil, which idles the main looper so
 * AppAuth's callbacks and activity starts run while the test thread polls. One test checks that a
 * short-lived token is refreshed; the other that a refused refresh falls back to sign-in and, once
 * cancelled, leaves the session ended.
 */
package com.dortedex.authenticator

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.authenticator.data.appauth.SignInEventBus
import com.dortedex.authenticator.domain.AuthError
import com.dortedex.authenticator.domain.Authenticator
import com.dortedex.authenticator.domain.AuthenticatorFactory
import com.dortedex.authenticator.domain.valueobject.AuthResult
import com.dortedex.authenticator.domain.valueobject.BrowserSignInConfig
import com.dortedex.authenticator.domain.valueobject.Method
import com.dortedex.lib.remoteaccess.StandIn
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Browser sign-in against the stand-in sign-in server: the code from the browser's redirect is
 * exchanged for tokens, the session is kept, and a token close to expiry is refreshed; a refresh
 * the server refuses ends the session.
 */
@RunWith(RobolectricTestRunner::class)
class AppAuthSignInTest {

    /**
     * signInInBrowser asserts that the server's Location header starts with this value.
     */
    private val redirectUri = "https://www.vendor.example/@mobileapp/acs/auth"

    init {
        // Runs before each test's authenticator is made, so key store lookups by the name
        // "AndroidKeyStore" find the in-memory provider.
        FakeAndroidKeyStore.install()
    }

    private fun config(port: Int): BrowserSignInConfig {
        // All endpoints share one loopback base, so only the port changes between tests.
        val base = "https://127.0.0.1:$port/oauth2"
        return BrowserSignInConfig(
            authenticationUrl = "$base/oauth-authorize",
            tokenManagementUrl = "$base/oauth-token",
            clientId = "acs-app",
            redirectUri = redirectUri,
            tokenRevocationUrl = "$base/oauth-revoke",
        )
    }

    /** Waits while keeping the main looper (activity starts, AppAuth's callbacks) turning. */
    private fun waitUntil(done: () -> Boolean) {
        // A 60 s limit; once it passes, check throws IllegalStateException with "timed out".
        val deadline = System.currentTimeMillis() + 60_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Runs the call off the main thread and waits for it. */
    private fun <T> await(call: suspend () -> T): T {
        val result: Deferred<T> = CoroutineScope(Dispatchers.IO).async { call() }
        waitUntil { result.isCompleted }
        // runBlocking is reached only after the deferred has completed, so it returns at once
        // rather than blocking the looper the call may still need.
        return runBlocking { result.await() }
    }

    /** What the browser and the redirect do: sign in at the server and hand the code back. */
    private fun signInInBrowser(config: BrowserSignInConfig, pending: Deferred<*>) {
        val bus = SignInEventBus.instance.eventFlow
        // The wait ends once the authenticator subscribes to the bus or the token call has already
        // finished. The next line turns an early finish into a failure that shows its result.
        waitUntil { bus.subscriptionCount.value > 0 || pending.isCompleted }
        check(!pending.isCompleted) { "ended before the browser step: " + runBlocking { pending.await() } }
        val request = AuthorizationRequest.Builder(
            AuthorizationServiceConfiguration(Uri.parse(config.authenticationUrl), Uri.parse(config.tokenManagementUrl)),
            config.clientId, ResponseTypeValues.CODE, Uri.parse(config.redirectUri)
        ).setScope(config.scopes).build()
        // Fetches the authorization URL as a browser would, but with redirects off, so the
        // redirect to the app's URI is read rather than followed.
        val connection = URL(request.toUri().toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
        assertTrue(location, location.startsWith(redirectUri))
        // Builds AppAuth's response from the redirect's query, tied to the request built above.
        val response = AuthorizationResponse.Builder(request).fromUri(Uri.parse(location)).build()
        // tryEmit returns false if the event can be neither delivered nor buffered; asserting on
        // it fails the test instead of leaving the token call waiting.
        assertTrue(bus.tryEmit(SignInEventBus.SignInEvent.SignInSuccess(response)))
    }

    private fun signIn(authenticator: Authenticator, config: BrowserSignInConfig): String {
        // Started before the browser step, because that step waits for this call to subscribe to
        // the bus.
        val token = CoroutineScope(Dispatchers.IO).async { authenticator.getAccessToken() }
        signInInBrowser(config, token)
        // If sign-in ended in an error, the cast fails the test with ClassCastException.
        return (await { token.await() } as AuthResult.Success).value
    }

    @Test
    fun signInKeepsTheSessionAndRefreshesATokenCloseToExpiry() {
        // The script is asked for 30 s tokens, which the refresh below depends on.
        StandIn("stubs/sign-in/oauth_server.py", "--cert", StandIn.Tls.cert, "--key", StandIn.Tls.key,
            "--expires-in", "30", "--user", "user-7:ada@example.com:Ada:Lovelace").use { server ->
            val config = config(server.port)
            val context = ApplicationProvider.getApplicationContext<Context>()
            val authenticator = AuthenticatorFactory().getAuthenticator(Method.BrowserSignIn(context, config))

            val signedIn = signIn(authenticator, config)
            val state = await { authenticator.authState.first() }
            assertEquals("ada@example.com", (state as Authenticator.State.Authenticated).identity.email)

            // 30 s left is inside the one-minute margin, so the next request refreshes the token.
            val refreshed = (await { authenticator.getAccessToken() } as AuthResult.Success).value
            // A different string shows that a new token was issued, not the stored one returned.
            assertNotEquals(signedIn, refreshed)
        }
    }

    @Test
    fun aRefreshTheServerRefusesEndsTheSession() {
        StandIn("stubs/sign-in/oauth_server.py", "--cert", StandIn.Tls.cert, "--key", StandIn.Tls.key).use { server ->
            val config = config(server.port)
            val context = ApplicationProvider.getApplicationContext<Context>()
            val authenticator = AuthenticatorFactory().getAuthenticator(Method.BrowserSignIn(context, config))
            // A session carried over with a refresh token the server never issued.
            await { authenticator.migrateExistingSession("not-issued-by-the-server", null) }

            // Not awaited here: it stays pending until the bus delivers the cancellation below.
            val token = CoroutineScope(Dispatchers.IO).async { authenticator.getAccessToken() }
            // The refresh is refused (invalid_grant), so a new browser sign-in starts; the user cancels it.
            val bus = SignInEventBus.instance.eventFlow
            // A subscriber on the bus marks the point where the authenticator has fallen back to
            // browser sign-in.
            waitUntil { bus.subscriptionCount.value > 0 }
            bus.tryEmit(SignInEventBus.SignInEvent.SignInFailure(SignInEventBus.SignInEvent.ErrorReason.UserCancelled))

            assertEquals(AuthResult.Error(AuthError.UserCancelled), await { token.await() })
            assertTrue(await { authenticator.authState.first() } is Authenticator.State.NotAuthenticated)
        }
    }
}
