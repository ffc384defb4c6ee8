package com.dortedex.acs.remote

import com.dortedex.lib.remoteaccess.CertificateManager
import java.io.File
import java.util.Base64

/** Test helper: what the tests and the start command set up to point the app's cloud account at the stand-ins. */
object CloudAccount {

    /** The cloud web service hosts that the app asks for its site resources (GetUrlResourcesModel's own list). */
    @Suppress("UNCHECKED_CAST")
    fun hosts(): MutableList<String> =
        GetUrlResourcesModel::class.java.getDeclaredField("ACC_WS_HOSTS_PRODUCTION")
            .apply { isAccessible = true }.get(null) as MutableList<String>

    /** The account's client certificate, in base64: a PKCS12 store with the password the app opens it with. */
    val clientCertificate: String by lazy {
        val store = File.createTempFile("client", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048",
            "-validity", "30", "-dname", "CN=client", "-storetype", "PKCS12", "-keystore", store.path,
            "-storepass", CertificateManager.BLOB_PASSWORD, "-keypass", CertificateManager.BLOB_PASSWORD)
            .redirectErrorStream(true).start()
        process.inputStream.readBytes()
        check(process.waitFor() == 0) { "keytool failed" }
        Base64.getEncoder().encodeToString(store.readBytes()).also { store.delete() }
    }
}
