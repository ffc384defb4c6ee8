package com.dortedex.acs.screens

import android.widget.EditText
import com.dortedex.acs.R
import com.dortedex.acs.run.AppDriver
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
import kotlin.concurrent.thread

/**
 * LAN discovery, opened from manage systems: a server that answers the SSDP search and serves its
 * description is listed, and choosing it opens the creator with its address and API port.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h731dp-port-hdpi")
class DiscoveryTest {

    /** Answers SSDP searches on this machine with [location], as a server on the LAN does. */
    private fun ssdpResponder(location: String): MulticastSocket {
        val socket = MulticastSocket(1900)
        socket.joinGroup(InetAddress.getByName("239.255.255.250"))
        thread(isDaemon = true) {
            val buffer = ByteArray(1024)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { socket.receive(packet) }.onFailure { return@thread }
                if (String(packet.data, 0, packet.length).startsWith("M-SEARCH")) {
                    val answer = "HTTP/1.1 200 OK\r\nST: urn:axis-com:service:AcsServerDiscovery:1\r\nLOCATION: $location\r\n\r\n"
                    socket.send(DatagramPacket(answer.toByteArray(), answer.length, packet.socketAddress))
                }
            }
        }
        return socket
    }

    @Test
    fun answeringServerIsListedAndOpensTheCreatorWithItsAddress() {
        MockWebServer().use { http ->
            http.enqueue(MockResponse().setBody(
                "<root><device><serverName>Lab server</serverName><serverId>lab-1</serverId>" +
                    "<httpPort>29200</httpPort></device></root>"))
            http.start()
            ssdpResponder("http://127.0.0.1:${http.port}/description.xml").use {
                val driver = AppDriver(null).launch()
                val context = driver.currentActivity()!!
                driver.step("tap:" + context.getString(R.string.manage_systems_add_system))
                driver.settle(Duration.ofSeconds(2))
                assertTrue(driver.texts().toString(), "Lab server" in driver.texts())

                driver.step("tap:Lab server")
                assertEquals("127.0.0.1", (driver.find("edit_address") as EditText).text.toString())
                assertEquals("29204", (driver.find("edit_port") as EditText).text.toString())
            }
        }
    }
}
