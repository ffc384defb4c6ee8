/*
 * Starts MockWebServer over HTTPS with the certificate from StandIn.Tls and computes that
 * certificate's SHA-256 fingerprint. LocalHttpsProxy then runs on an IO coroutine. Each request is
 * plain HTTP to the loopback proxy, whose URL from LocalHttpsProxyQueryModifier carries the
 * server's host, port and the fingerprint to check. One test expects the body back and a Basic
 * Authorization header built from the authenticator's credentials. The other passes a fingerprint
 * that does not match and expects a 403, with nothing reaching the server.
 */
package com.dortedex.localacsproproxy

import com.dortedex.lib.remoteaccess.StandIn
import com.dortedex.localauthenticator.AuthState
import com.dortedex.localauthenticator.AuthenticationTarget
import com.dortedex.localauthenticator.LocalAuthenticator
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The LAN proxy: a request to the loopback proxy reaches the on-prem server over HTTPS with the
 * stored credentials when the server's certificate matches the pinned SHA-256 fingerprint, and is
 * refused without reaching the server when it does not.
 */
@RunWith(RobolectricTestRunner::class)
class LocalHttpsProxyTest {

    /**
     * Returns the same authenticated user name and password for every target.
     */
    private val credentials = object : LocalAuthenticator {
        override suspend fun getAuthentication(target: AuthenticationTarget): AuthState =
            AuthState.Authenticated("admin", "secret")
    }

    private fun <T> withServerAndProxy(block: (MockWebServer, String) -> T): T {
        StandIn.Tls.cert // makes the key store
        // The PKCS12 store and its keys are opened with the same password.
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            FileInputStream(StandIn.Tls.store).use { load(it, StandIn.Tls.PASSWORD.toCharArray()) }
        }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, StandIn.Tls.PASSWORD.toCharArray()) }.keyManagers
        val server = MockWebServer().apply {
            // Server-side context with key managers only. The trust managers and random source are
            // left null, so the defaults apply.
            useHttps(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }.socketFactory, false)
            start()
        }
        val fingerprint = MessageDigest.getInstance("SHA-256").digest(keyStore.getCertificate("stand-in").encoded)
            .joinToString("") { "%02X".format(it) }
        val proxy = LocalHttpsProxy(credentials)
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch { proxy.start() }
        try {
            return block(server, fingerprint)
        } finally {
            // Runs even when the block's assertions throw. The proxy is stopped and its scope
            // cancelled before the server shuts down.
            proxy.stop()
            scope.cancel()
            server.shutdown()
        }
    }

    private fun get(server: MockWebServer, fingerprint: String): Pair<Int, String> {
        val url = LocalHttpsProxyQueryModifier.modifyUrl(
            "http://${LocalHttpsProxy.PROXY_HOST}:${LocalHttpsProxy.port}/Acs/Api/SystemFacade/GetSystemInfo",
            server.hostName, server.port.toLong(), fingerprint, 7
        )
        val connection = URL(url.toString()).openConnection() as HttpURLConnection
        val code = connection.responseCode
        // HttpURLConnection throws on inputStream for error codes, so a 403 body is read from
        // errorStream.
        val body = (if (code < 400) connection.inputStream else connection.errorStream).bufferedReader().readText()
        return code to body
    }

    @Test
    fun aRequestReachesThePinnedServerWithTheStoredCredentials() {
        withServerAndProxy { server, fingerprint ->
            server.enqueue(MockResponse().setBody("""{"Name":"Office"}"""))

            val (code, body) = get(server, fingerprint)

            assertEquals(200, code)
            assertEquals("""{"Name":"Office"}""", body)
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/Acs/Api/SystemFacade/GetSystemInfo", request.requestUrl!!.encodedPath)
            // The header must be "Basic " followed by Base64 of name:password, using the
            // authenticator's credentials.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("admin:secret".toByteArray()),
                request.getHeader("Authorization"))
        }
    }

    @Test
    fun aServerWhoseCertificateChangedIsRefused() {
        withServerAndProxy { server, _ ->
            server.enqueue(MockResponse().setBody("not to be read"))

            // A fingerprint of the right length that does not match the server's certificate.
            val (code, _) = get(server, "00".repeat(32))

            assertEquals(403, code)
            // No request arrives within a second, so the refusal happens before anything is
            // forwarded.
            assertNull(server.takeRequest(1, TimeUnit.SECONDS))
        }
    }
}
