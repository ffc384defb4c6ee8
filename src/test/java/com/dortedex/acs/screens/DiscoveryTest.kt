package com.dortedex.acs.screens

import android.widget.EditText
import com.dortedex.acs.R
import com.dortedex.acs.run.AppDriver
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * LAN discovery, opened from manage systems: servers that answer the SSDP search (two at the same
 * moment) and serve their descriptions are listed, and choosing one opens the creator with its
 * address and API port, asking for the credentials alone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class DiscoveryTest {

    /** Answers SSDP searches on this machine with each of [locations] at once, as servers on the LAN do. */
    private fun ssdpResponder(vararg locations: String): MulticastSocket {
        val socket = MulticastSocket(1900)
        socket.joinGroup(InetAddress.getByName("239.255.255.250"))
        thread(isDaemon = true) {
            val buffer = ByteArray(1024)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { socket.receive(packet) }.onFailure { return@thread }
                if (String(packet.data, 0, packet.length).startsWith("M-SEARCH")) for (location in locations) {
                    val answer = "HTTP/1.1 200 OK\r\nST: urn:axis-com:service:AcsServerDiscovery:1\r\nLOCATION: $location\r\n\r\n"
                    socket.send(DatagramPacket(answer.toByteArray(), answer.length, packet.socketAddress))
                }
            }
        }
        return socket
    }

    @Test
    fun serversAnsweringTogetherAreListedAndOneOpensTheCreatorWithItsAddress() {
        MockWebServer().use { http ->
            // Both descriptions are served once both are asked for, so the two answers are parsed together.
            val asked = CountDownLatch(2)
            http.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    asked.countDown()
                    asked.await(5, TimeUnit.SECONDS)
                    val (name, port) = if (request.path == "/lab.xml") "Lab server" to 29200 else "Dock server" to 29300
                    return MockResponse().setBody("<root><device><serverName>$name</serverName><serverId>$name</serverId>" +
                        "<httpPort>$port</httpPort></device></root>")
                }
            }
            http.start()
            ssdpResponder("http://127.0.0.1:${http.port}/lab.xml", "http://127.0.0.1:${http.port}/dock.xml").use {
                val driver = AppDriver(null).launch()
                val context = driver.currentActivity()!!
                driver.step("tap:" + context.getString(R.string.manage_systems_add_system))
                driver.settle(Duration.ofSeconds(2))
                assertTrue(driver.texts().toString(), "Lab server" in driver.texts() && "Dock server" in driver.texts())

                driver.step("tap:Dock server")
                val creator = driver.currentActivity()!!
                assertEquals("127.0.0.1", creator.findViewById<EditText>(R.id.edit_address).text.toString())
                assertEquals("29304", creator.findViewById<EditText>(R.id.edit_port).text.toString())
                // Only the credentials are asked for: the address field is not shown, one user field is.
                assertTrue(driver.texts().toString(), driver.find("edit_address") == null &&
                    driver.texts().count { it == "[" + context.getString(R.string.username_hint) + "]" } == 1)
            }
        }
    }
}
