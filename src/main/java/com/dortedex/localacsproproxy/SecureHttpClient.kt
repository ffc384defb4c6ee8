/*
 * Sends a proxied request over HTTPS with a client built around a fingerprint-checking trust
 * manager, then sorts the outcome into a SecureRequestResult. Clients are cached per fingerprint
 * in companion state shared by all instances, and every client uses one connection pool and one
 * dispatcher. A call rejects non-https URLs and empty fingerprints, gets or builds the client,
 * attaches Basic credentials and the filtered caller headers, and runs synchronously.
 */
package com.dortedex.localacsproproxy

import com.dortedex.lib.log.AxisLog
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLException
import javax.net.ssl.TrustManager
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class SecureHttpClient {
    companion object {
        private const val HTTPS_SCHEME = "https://"
        private const val TLS_PROTOCOL = "TLS"

        /**
         * Keeps up to 20 idle connections, each for up to 5 minutes, across all cached clients.
         */
        private val sharedConnectionPool: ConnectionPool =
            ConnectionPool(20, 5, TimeUnit.MINUTES)

        private val sharedDispatcher: Dispatcher = Dispatcher()

        /**
         * Fingerprint to client; every read and write of the map happens under cacheLock or
         * through the thread-safe map itself.
         */
        private val clientCache = ConcurrentHashMap<String, OkHttpClient>()
        private val cacheLock = Any()

        private fun getOrCreateClient(fingerprint: String): OkHttpClient =
            synchronized(cacheLock) {
                // getOrPut runs inside the lock, so two threads asking for the same new
                // fingerprint build only one client and one SSLContext.
                clientCache.getOrPut(fingerprint) {
                    val trustManager = FingerprintValidatingTrustManager(fingerprint)
                    val sslContext = SSLContext.getInstance(TLS_PROTOCOL)
                    sslContext.init(null, arrayOf<TrustManager>(trustManager), null)

                    AxisLog.v("Creating new cached client for fingerprint: $fingerprint")

                    OkHttpClient
                        .Builder()
                        .connectionPool(sharedConnectionPool)
                        .dispatcher(sharedDispatcher)
                        .sslSocketFactory(sslContext.socketFactory, trustManager)
                        .hostnameVerifier { _, _ -> true }
                        .build()
                }
            }

        private fun clearCacheInternal() {
            synchronized(cacheLock) {
                AxisLog.v("Clearing client cache (${clientCache.size} clients) and connection pool")
                // All clients share sharedDispatcher, so the first cancelAll already cancels every
                // queued and running call; the later ones repeat it.
                clientCache.values.forEach { client ->
                    client.dispatcher.cancelAll()
                }
                clientCache.clear()
                // Idle pooled connections are dropped too, so later requests open fresh TLS
                // connections through newly built clients.
                sharedConnectionPool.evictAll()
                AxisLog.v("Client cache and connection pool cleared")
            }
        }
    }

    fun clearCache() {
        clearCacheInternal()
    }

    fun executeSecureRequest(
        url: String,
        fingerprint: String,
        headers: Map<String, String>,
        credentials: Pair<String, String>,
    ): SecureRequestResult {
        AxisLog.v("Executing secure request to: ${redactUrl(url)}")
        AxisLog.v("Expected fingerprint: $fingerprint")

        // Security check: Ensure only HTTPS URLs are allowed
        if (!url.startsWith(HTTPS_SCHEME, ignoreCase = true)) {
            AxisLog.e("SECURITY ERROR: Only HTTPS requests are allowed. Got: ${url.substringBefore("://")}")
            return SecureRequestResult.NonHttpsRequest
        }

        // Security check: Certificate fingerprint is mandatory
        if (fingerprint.isEmpty()) {
            AxisLog.e("SECURITY ERROR: Empty fingerprint provided - rejecting request")
            // Unlike the other checks, this throws instead of returning a result, so the caller
            // sees it as an exception rather than a SecureRequestResult.
            throw IllegalArgumentException("Certificate fingerprint is required for secure connection")
        }

        val client = getOrCreateClient(fingerprint)

        return try {
            val request = buildRequest(url, headers, credentials)

            val response = client.newCall(request).execute()
            AxisLog.v("Response received: ${response.code} ${response.message}")

            // Non-2xx responses are closed here and reported with code and message only; body is
            // always an empty string.
            if (!response.isSuccessful) {
                response.close()
                SecureRequestResult.HttpError(
                    code = response.code,
                    message = response.message,
                    body = "",
                )
            } else {
                SecureRequestResult.Success(response)
            }
        } catch (e: SSLException) {
            // Only an SSLException whose message contains "fingerprint mismatch" (any case) counts
            // as a mismatch; every other TLS failure becomes NetworkError.
            if (e.message?.contains("fingerprint mismatch", ignoreCase = true) == true) {
                AxisLog.e("Certificate fingerprint mismatch detected!")
                SecureRequestResult.FingerprintMismatch
            } else {
                AxisLog.e("SSL error - TLS handshake or certificate validation failed", e)
                SecureRequestResult.NetworkError(e)
            }
        } catch (e: Exception) {
            // This also catches the IllegalArgumentException from buildRequest for an unparseable
            // URL, so a bad URL is reported as NetworkError.
            AxisLog.e("Error executing secure request", e)
            SecureRequestResult.NetworkError(e)
        }.also {
            // Runs after every branch, including the caught errors, and only logs pool and cache
            // sizes.
            val poolSize = sharedConnectionPool.connectionCount()
            val idleConnections = sharedConnectionPool.idleConnectionCount()
            AxisLog.v("Connection pool: $poolSize total, $idleConnections idle, ${clientCache.size} cached clients")
        }
    }

    private fun buildRequest(
        url: String,
        headers: Map<String, String>,
        credentials: Pair<String, String>,
    ): Request {
        val httpUrl =
            url.toHttpUrlOrNull()
                ?: throw IllegalArgumentException("Invalid URL: $url")

        val builder =
            Request
                .Builder()
                .url(httpUrl)

        // For example, ("u", "p") becomes "u:p", which encodes to the header value "Basic dTpw".
        val basicAuth = "${credentials.first}:${credentials.second}"
        builder.addHeader(
            "Authorization",
            "Basic " +
                Base64
                    .getEncoder()
                    .encodeToString(
                        basicAuth.toByteArray(Charsets.UTF_8),
                    ),
        )

        // Host, Connection and Authorization are dropped in any letter case, so the Basic header
        // built above is the only Authorization sent. Header order otherwise follows the map's
        // iteration order.
        headers
            .filter { (name, _) ->
                name.lowercase() !in setOf("host", "connection", "authorization")
            }.forEach { (name, value) ->
                builder.addHeader(name, value)
            }

        return builder.build()
    }

    private fun redactUrl(url: String): String = url.replace(Regex("//.*:.*@"), "//<redacted>:<redacted>@")
}
