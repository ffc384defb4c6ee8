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
    private val args: List<String> = emptyList(),
) : ExternalResource() {
    private lateinit var process: Process
    var port = 0
        private set

    /** The SHA-256 fingerprint of the server's certificate, as the app writes it. */
    lateinit var fingerprint: String
        private set

    /** With `--relay-port`: the port that takes the relay's data channels, and the certificate's SHA-1 there. */
    var relayPort = 0
        private set
    lateinit var relayFingerprint: String
        private set

    override fun before() {
        process = ProcessBuilder("python3", File("stubs/camera-station/server.py").absolutePath,
            "--data", dataFile.absolutePath, "--port", "0", *args.toTypedArray())
            .redirectErrorStream(true)
            .start()
        val reader = process.inputStream.bufferedReader()
        val line = reader.readLine() ?: error("The stand-in server did not start")
        val (word, portText, hash) = line.split(" ")
        check(word == "LISTENING") { line }
        port = portText.toInt()
        fingerprint = hash.uppercase()
        if ("--relay-port" in args) {
            val (_, relay, sha1) = reader.readLine().split(" ")
            relayPort = relay.toInt()
            relayFingerprint = sha1
        }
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
