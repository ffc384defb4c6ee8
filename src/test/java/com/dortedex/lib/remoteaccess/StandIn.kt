package com.dortedex.lib.remoteaccess

import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * Starts one of the cloud stand-ins under stubs/ (a Python program) on a free port of this
 * machine, and stops it on close.
 */
class StandIn(script: String, vararg args: String) : Closeable {
    private val process: Process = ProcessBuilder(listOf("python3", script, "--port", "0") + args)
        .redirectError(ProcessBuilder.Redirect.INHERIT)
        .start()

    /** The port from the stand-in's first line, "listening <host> <port>". */
    val port: Int

    init {
        val line = BufferedReader(InputStreamReader(process.inputStream)).readLine()
            ?: error("$script ended before listening")
        port = line.trim().split(" ").last().toInt()
    }

    override fun close() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }

    /**
     * A self-signed certificate for 127.0.0.1 (made by the JDK's keytool), as PEM files for an HTTPS
     * stand-in, and installed as the one certificate that HTTPS connections of this JVM trust.
     */
    object Tls {
        const val PASSWORD = "stand-in"
        private val dir = File(System.getProperty("java.io.tmpdir"), "remote-stand-in-tls").apply { mkdirs() }
        val cert: String = File(dir, "cert.pem").path
        val key: String = File(dir, "key.pem").path
        /** The same key and certificate as a PKCS12 key store (alias "stand-in"), for a server in the JVM. */
        val store = File(dir, "stand-in.p12")

        init {
            if (!store.exists()) {
                val keytool = File(System.getProperty("java.home"), "bin/keytool").path
                val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.path, "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start()
                process.inputStream.readBytes()
                check(process.waitFor() == 0) { "keytool failed" }
            }
            val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream(store).use { load(it, PASSWORD.toCharArray()) } }
            val certificate = keyStore.getCertificate("stand-in") as X509Certificate
            File(cert).writeText(pem("CERTIFICATE", certificate.encoded))
            File(key).writeText(pem("PRIVATE KEY", keyStore.getKey("stand-in", PASSWORD.toCharArray()).encoded))
            val trust = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                load(null, null)
                setCertificateEntry("stand-in", certificate)
            }
            val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(trust) }.trustManagers
            HttpsURLConnection.setDefaultSSLSocketFactory(
                SSLContext.getInstance("TLS").apply { init(null, trustManagers, null) }.socketFactory
            )
        }

        private fun pem(type: String, der: ByteArray) =
            "-----BEGIN $type-----\n" + Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(der) +
                "\n-----END $type-----\n"
    }
}
