/*
 * Builds and caches one Retrofit AcsApi client per SystemInfo, backed by an OkHttp client. Each
 * request gets Basic credentials, a Connection: close header and, for remote-access systems, proxy
 * headers. For HTTPS systems, server certificates are checked by an AcsTrustManager made from the
 * supplied fingerprint. Its certificate callbacks write the server certificate onto the cached
 * AcsApiEntity, where getAcsApiEntityCertificate reads it, and then pass each event on to the
 * caller's listener. Every read and write of the cache synchronizes on the map itself.
 */
package com.dortedex.acs.acsapi

import com.dortedex.acs.BaseActivity
import com.dortedex.acs.acsapi.error.AcsCertificateException
import com.dortedex.acs.certificate.AcsTrustManager
import com.dortedex.acs.certificate.CertificateListener
import com.dortedex.acs.certificate.SystemCertificate
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.analytics.DataAnalyticsManager
import com.dortedex.lib.log.AxisLog

import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import com.dortedex.lib.remoteaccess.async.TaskCancellation
import com.dortedex.lib.remoteaccess.proxy.LocalProxy

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AcsApiServiceImpl : AcsApiService {
    private const val AUTHORIZATION_HEADER_FIELD_KEY = "Authorization"
    private const val AUTHORIZATION_HEADER_FIELD_VALUE_PREFIX_BASIC = "Basic"
    private const val CONNECTION_HEADER_FIELD_KEY = "Connection"
    private const val CONNECTION_HEADER_FIELD_VALUE_CLOSE = "close"
    private const val URL_CONNECTION_CONNECT_TIMEOUT_MILLIS = 30000
    private const val URL_CONNECTION_READ_TIMEOUT_MILLIS = 30000
    /**
     * Lookups use SystemInfo's equals and hashCode. Access it only inside
     * synchronized(acsApiConnections), as cachedEntry and getService do.
     */
    internal val acsApiConnections = HashMap<SystemInfo, AcsApiEntity>()

    /**
     * Get the Retrofit instance for the specified system.
     */
    override fun getService(system: SystemInfo, fingerprint: String, certificateListener: CertificateListener<*>?): AcsApi {
        with(acsApiConnections) {
            // A cached client is returned as is, so a new fingerprint or listener passed for an
            // already cached system is ignored.
            cachedEntry(system)?.acsApi?.let { return it }
        }

        with(system) {
            if (SystemInfo.isUnknownAddress(address)) {
                DataAnalyticsManager.getInstance().logNonFatalError(Exception("System has neither remoteSystemId nor address when connecting"))
            }
        }

        val acsApi = createAcsApi(system, fingerprint, certificateListener)

        // Caching depends on the system's own fingerprint, not the fingerprint argument. When it
        // is empty, nothing is stored, each call builds a fresh client, and the trust-manager
        // callbacks find no entry to update.
        if (system.fingerprint.isNotEmpty()) {
            synchronized(acsApiConnections) { acsApiConnections[system] = AcsApiEntity(system, fingerprint, acsApi) }
        }

        return acsApi
    }

    /**
     * Null until a certificate callback has run for a cached entry.
     */
    override fun getAcsApiEntityCertificate(system: SystemInfo) = cachedEntry(system)?.systemCertificateFromServer

    private fun cachedEntry(system: SystemInfo) = synchronized(acsApiConnections) { acsApiConnections[system] }

    /**
     * Return ACS API.
     */
    private fun createAcsApi(system: SystemInfo, fingerprint: String, listener: CertificateListener<*>?): AcsApi {
        AxisLog.v("No instance found, creating a new one!")
        val okClientBuilder = OkHttpClient.Builder()

        okClientBuilder.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                try {
                    // Credentials are read per request, so changes to the system's username or
                    // password apply without rebuilding the client.
                    val authorizationHeaderFieldValue = "$AUTHORIZATION_HEADER_FIELD_VALUE_PREFIX_BASIC ${getCredentials(system)}"
                    val newRequest = with(chain.request().newBuilder()) {
                        addHeader(AUTHORIZATION_HEADER_FIELD_KEY, authorizationHeaderFieldValue)
                        addHeader(CONNECTION_HEADER_FIELD_KEY, CONNECTION_HEADER_FIELD_VALUE_CLOSE)

                        if (system.hasRemoteAccess()) {
                            // Proxy headers are added only when remote access is on and
                            // remoteSystemId is non-null.
                            val proxyHeaderMap = system.remoteSystemId?.let {
                                LocalProxy.generateProxyHeaderMap(getHost(system), it, TaskCancellation())
                            }
                            proxyHeaderMap?.forEach { (key, value) ->
                                addHeader(key, value)
                            }
                        }

                        build() // request
                    }
                    return chain.proceed(newRequest) // response
                } catch (exception: Exception) {
                    // IOExceptions pass through unchanged. Any other exception is logged and
                    // rethrown as InterceptorException, with the original kept as its cause.
                    if (exception is IOException) throw exception

                    DataAnalyticsManager.getInstance().logNonFatalError(exception)

                    throw InterceptorException("Non-${IOException::class.simpleName} caught in interceptor and converted", exception)
                }
            }
        })

        if (system.usesHttps) {
            val acsTrustManager = createAcsTrustManager(fingerprint, listener, system)
            val newSslSocketFactory = createSSLContext(acsTrustManager).socketFactory

            okClientBuilder.apply {
                sslSocketFactory(newSslSocketFactory, acsTrustManager)
                // This verifier returns true for every host, so whether a server is accepted is
                // left to acsTrustManager.
                @Suppress("HostnameVerifier") hostnameVerifier { _, _ -> true } // We handle this in AcsTrustManager
            }
        }

        okClientBuilder.apply {
            // Both timeouts come to 30000 ms, since the two constants are equal.
            readTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS.toLong(), TimeUnit.MILLISECONDS)
            connectTimeout(URL_CONNECTION_READ_TIMEOUT_MILLIS.toLong(), TimeUnit.MILLISECONDS)
        }

        // getHost supplies the base URL, and relative endpoint paths in AcsApi resolve against it.
        return with(Retrofit.Builder()) {
            baseUrl(getHost(system))
            client(okClientBuilder.build())
            addConverterFactory(GsonConverterFactory.create())
            build()
        }.create(AcsApi::class.java)
    }

    internal fun getCredentials(system: SystemInfo): String {
        val credentials = "${system.username}:${system.password}"
        // NO_WRAP keeps the value on one line so it fits in a header. For example, username "a"
        // and password "b" give "a:b", which encodes to "YTpi", so the header becomes "Basic
        // YTpi".
        return android.util.Base64.encodeToString(credentials.toByteArray(), android.util.Base64.NO_WRAP)
    }

    /**
     * The port is always appended after a colon to addressWithScheme.
     */
    internal fun getHost(system: SystemInfo) = "${system.addressWithScheme}:${system.port}"

    private fun createSSLContext(acsTrustManager: AcsTrustManager): SSLContext {
        try {
            // TODO: Figure out if we should remove this and move cert stuff to AcsTrustManager or not
            @Suppress("UNUSED_VARIABLE")
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }

            // Only the custom trust manager is installed. The null key managers mean no client
            // certificate is offered, and the null random source uses the default.
            return SSLContext.getInstance("TLS").apply {
                init(null, arrayOf<TrustManager>(acsTrustManager), null)
            }
        } catch (exception: Exception) {
            // The listed checked exceptions are logged and reported as AcsCertificateException.
            // Anything else becomes an IllegalStateException without the original as its cause.
            when (exception) {
                is KeyStoreException,
                is CertificateException,
                is NoSuchAlgorithmException,
                is IOException,
                is KeyManagementException -> {
                    AxisLog.exceptionWithStackTrace(exception)

                    // TODO These exceptions must be handled in a better way
                    throw AcsCertificateException("Problem when setting up server certificate validation.")
                }
                else ->
                    // TODO Handle another way?
                    throw IllegalStateException("Unable to create SSLContext")
            }
        }
    }

    /**
     * Get a custom instance of X509TrustManager that records the server certificate on the
     * cached connection entry and forwards certificate events to the given listener.
     */
    private fun createAcsTrustManager(fingerprint: String, listener: CertificateListener<*>?, systemInfo: SystemInfo): AcsTrustManager {

        // The certificate is stored on the entry before the caller's listener runs, so a listener
        // that calls getAcsApiEntityCertificate already sees the new value.
        val certificateListener = object : CertificateListener<BaseActivity>() {
            override fun onFingerprintChanged(systemCertificate: SystemCertificate) {
                cachedEntry(systemInfo)?.systemCertificateFromServer = systemCertificate
                listener?.onFingerprintChanged(systemCertificate)
            }

            override fun onCertificateReceived(systemCertificate: SystemCertificate) {
                cachedEntry(systemInfo)?.systemCertificateFromServer = systemCertificate
                listener?.onCertificateReceived(systemCertificate)
            }

            override fun onCertificateMigrated(systemCertificate: SystemCertificate, system: SystemInfo?) {
                cachedEntry(systemInfo)?.systemCertificateFromServer = systemCertificate
                // The system passed on is the one in the cached entry, not the callback's own
                // system argument. It is null when no entry is cached.
                listener?.onCertificateMigrated(systemCertificate, cachedEntry(systemInfo)?.system)
            }
        }

        return AcsTrustManager(fingerprint, certificateListener)
    }

}
