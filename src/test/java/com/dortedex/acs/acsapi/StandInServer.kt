package com.dortedex.acs.acsapi

import com.dortedex.acs.data.SystemInfo
import org.junit.rules.ExternalResource
import java.io.File

/**
 * Runs the stand-in camera-station server (stubs/camera-station/server.py) for one test, on a free
 * port of this machine, serving [dataFile] (by default the stand-in's example data file). Also
 * forgets the app's database between tests, as each Robolectric test gets new app files.
 */
class StandInServer(
    private val dataFile: File = File("stubs/camera-station/example.json"),
) : ExternalResource() {
    private lateinit var process: Process
    var port = 0
        private set

    /** The SHA-256 fingerprint of the server's certificate, as the app writes it. */
    lateinit var fingerprint: String
        private set

    override fun before() {
        process = ProcessBuilder("python3", File("stubs/camera-station/server.py").absolutePath,
            "--data", dataFile.absolutePath, "--port", "0")
            .redirectErrorStream(true)
            .start()
        val line = process.inputStream.bufferedReader().readLine()
            ?: error("The stand-in server did not start")
        val (word, portText, hash) = line.split(" ")
        check(word == "LISTENING") { line }
        port = portText.toInt()
        fingerprint = hash.uppercase()
    }

    override fun after() {
        process.destroy()
        process.waitFor()
    }

    fun system(
        username: String = "admin",
        password: String = "secret",
        fingerprint: String = this.fingerprint,
    ): SystemInfo = SystemInfo.Builder()
        .address("127.0.0.1")
        .port(port.toLong())
        .username(username)
        .password(password)
        .fingerprint(fingerprint)
        .build()

    fun dataSource(system: SystemInfo) =
        AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null))
}
