package com.dortedex.acs.video

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.application.AccountPrefsHelper
import com.dortedex.acs.certificate.CertificateValidator
import com.dortedex.acs.common.ContentEqualsList
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.MediaProfile
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.VideoResolution
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.video.live.LivePagerActivity
import com.dortedex.lib.data.Version
import java.io.File
import java.io.FileInputStream
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.Protocol
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Test helper: an HTTPS MockWebServer with a self-signed certificate (made by the JDK's keytool),
 * and a system pinned to that certificate's fingerprint, as the app pins a server on first use.
 */
class PinnedHttpsServer : AutoCloseable {
    val server = MockWebServer()
    val fingerprint: String

    init {
        val dir = File(System.getProperty("java.io.tmpdir"), "video-test-keys").apply { mkdirs() }
        val store = File(dir, "server.p12")
        if (!store.exists()) {
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.path, "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start()
            process.inputStream.readBytes()
            check(process.waitFor() == 0) { "keytool failed" }
        }
        val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream(store).use { load(it, PASSWORD.toCharArray()) } }
        fingerprint = CertificateValidator.getFingerprint(keyStore.getCertificate("server") as X509Certificate)
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, PASSWORD.toCharArray()) }.keyManagers
        val context = SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        server.useHttps(context.socketFactory, false)
        // HTTP/1.1, as the camera-station server and its stand-in speak it: the app asks for each
        // connection to close after its one request (under HTTP/2 all calls would share one).
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.start()
    }

    fun system(apiVersion: Version = Version(2, 30)): SystemInfo = SystemInfo.Builder()
        .databaseId(1)
        .name("Office")
        .address(server.hostName)
        .port(server.port.toLong())
        .username("admin")
        .password("secret")
        .fingerprint(fingerprint)
        .apiVersion(apiVersion)
        .build()

    /** Stores [system] with its user, as adding it does, and opens the live view of [camera] as a tap on it does. */
    fun openLive(camera: Camera = camera()): ActivityController<LivePagerActivity> {
        val system = system()
        Thread { AcsRoomDatabase.getInstance().systemInfoDao().insert(system.toSystemInfoEntity()) }.apply { start(); join() }
        AccountPrefsHelper.getInstance().setUserInfo(system.databaseId, "admin", "secret")
        val intent = Intent(ApplicationProvider.getApplicationContext(), LivePagerActivity::class.java)
            .putExtras(VideoPagerBaseActivity.createCameraListArgs(arrayListOf(camera), 0))
        return Robolectric.buildActivity(LivePagerActivity::class.java, intent).setup()
    }

    override fun close() = server.shutdown()

    companion object {
        private const val PASSWORD = "stand-in"

        /** A connected H.264 camera with high and low profiles and every access right. */
        fun camera(id: String = "cam-entrance", systemDatabaseId: Long = 1): Camera = Camera(
            cameraId = id,
            name = "Entrance",
            model = "Dome",
            manufacturer = "Example",
            intStatus = 0,
            mediaProfiles = ContentEqualsList(listOf(
                MediaProfile(systemDatabaseId, id, 1, 30, VideoResolution(1920, 1080), 1),
                MediaProfile(systemDatabaseId, id, 3, 15, VideoResolution(640, 360), 1))),
            hasLiveViewAccess = true,
            hasPlaybackViewAccess = true,
            hasPtzAccess = true,
            hasSpeakPrivilege = true,
            hasExportPrivilege = true,
            hasSnapshotPrivilege = true,
            hasPtz = true,
        ).also { it.systemDatabaseId = systemDatabaseId }
    }
}
