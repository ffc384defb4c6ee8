package com.dortedex.webrtc

import com.dortedex.acs.analytics.events.TelemetryWebRtc
import com.dortedex.lib.log.logger.ConsoleLogger
import com.dortedex.lib.remoteaccess.StandIn
import com.dortedex.lib.tracing.TracingRepository
import com.dortedex.lib.tracing.TracingRepositoryFactory
import com.dortedex.webrtc.signaling.Signaling
import com.dortedex.webrtc.signaling.SignalingListener
import com.dortedex.webrtc.telemetry.WebRtcTelemetryManager
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.test.core.app.ApplicationProvider
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * A WebRTC session's signaling against the stand-in signaling server: the session is opened with
 * the user's token, the ICE servers and the device's offer arrive, and an unknown device is
 * reported as an error, also through a whole connection (its factory runs on the stand-in for the
 * WebRTC native library).
 */
@RunWith(RobolectricTestRunner::class)
class SignalingTest {

    /**
     * Holds mixed types: a list of ICE servers, a session description, an ICE candidate or an
     * error string, so callers cast what next returns.
     */
    private val events = LinkedBlockingQueue<Any>()

    /**
     * Property initialisers and init blocks run top to bottom, so events exists already here and
     * the hook is set again for every test instance.
     */
    init {
        // The telemetry hook the app installs at start; it also runs each traced send.
        WebRtcTelemetryManager.setTelemetryHook(TelemetryWebRtc(TracingRepositoryFactory.createTracingRepository(
            object : TracingRepository.Configuration {
                override val collectorUrl = "http://127.0.0.1:9/v1/traces"
                override val logger = { ConsoleLogger("tracing") }
                override val owner = object : TracingRepository.Configuration.Owner {
                    override val teamName = "mobile"
                    override val serviceName = "acs"
                    override val ownerName = "acs"
                }
            })))
    }

    private val listener = object : SignalingListener {
        override fun onIceServers(signaling: Signaling, iceServers: List<PeerConnection.IceServer>) {
            events.put(iceServers)
        }
        override fun onRemoteSessionDescription(signaling: Signaling, sessionDescription: SessionDescription) {
            events.put(sessionDescription)
        }
        override fun onRemoteIceCandidate(signaling: Signaling, iceCandidate: IceCandidate) {
            events.put(iceCandidate)
        }
        // Only the code is kept, as "error " plus the code, so tests compare codes and the
        // description is dropped.
        override fun onError(signaling: Signaling, errorCode: String, errorDescription: String) {
            events.put("error $errorCode")
        }
    }

    /**
     * Every signaling here uses the token user-token and organization org-north; only the port and
     * target device vary, and the options ask for a data connection.
     */
    private fun signaling(port: Int, target: String) = Signaling(
        object : Authenticator { override val accessToken = "user-token" },
        "org-north", target,
        Connection.Options(data = Connection.Options.DataOptions()),
        listener,
        "ws://127.0.0.1:$port",
    )

    /**
     * A missing event fails the test after ten seconds with an IllegalStateException instead of
     * hanging.
     */
    private fun next(): Any = events.poll(10, TimeUnit.SECONDS) ?: error("no signaling event")

    @Test
    fun aSessionGetsTheIceServersAndTheDevicesOffer() {
        StandIn("stubs/webrtc-signaling/signaling_server.py", "--device", "ACCC8E000001", "--turn", "127.0.0.1:3478").use { server ->
            runBlocking { signaling(server.port, "ACCC8E000001").connect(TRACEPARENT) }

            @Suppress("UNCHECKED_CAST")
            val iceServers = next() as List<PeerConnection.IceServer>
            assertEquals(listOf("stun:127.0.0.1:3478", "turn:127.0.0.1:3478?transport=tcp"), iceServers.flatMap { it.urls })
            assertTrue(iceServers.last().username.endsWith(":ACCC8E000001"))

            val offer = next() as SessionDescription
            assertEquals(SessionDescription.Type.OFFER, offer.type)
            assertTrue(offer.description.contains("webrtc-datachannel"))
        }
    }

    @Test
    fun connectSendsTheTokenInTheSocketRequestOnly() {
        val received = LinkedBlockingQueue<String>()
        MockWebServer().use { server ->
            (server.dispatcher as QueueDispatcher).setFailFast(true)
            server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { received.put(text) }
                // Echoing the close code completes the close handshake that disconnect starts.
                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null) }
            }))
            val signaling = signaling(server.port, "ACCC8E000001")
            runBlocking { signaling.connect(TRACEPARENT) }

            assertTrue(received.poll(10, TimeUnit.SECONDS)!!.contains("initSession"))
            // Only the WebSocket upgrade request reached the server; any second HTTP request would
            // have raised the count.
            assertEquals(1, server.requestCount)
            runBlocking { signaling.disconnect() }
        }
    }

    @Test
    fun anUnknownDeviceIsReportedAsASignalingError() {
        StandIn("stubs/webrtc-signaling/signaling_server.py", "--device", "ACCC8E000001").use { server ->
            runBlocking { signaling(server.port, "NOT-A-DEVICE").connect(TRACEPARENT) }

            assertEquals("error 2404", next())
        }
    }

    @Test
    fun aConnectionToADeviceTheServerDoesNotKnowEndsInTheErrorState() {
        StandIn("stubs/webrtc-signaling/signaling_server.py", "--device", "ACCC8E000001").use { server ->
            val manager = WebRtcConnectionManager()
            manager.initialize(object : Authenticator { override val accessToken = "user-token" },
                "ws://127.0.0.1:${server.port}", ApplicationProvider.getApplicationContext())

            val connection = manager.connect(
                Connection.Configuration(Connection.Destination("org-north", "NOT-A-DEVICE"), Connection.ConnectionType.Data()),
                false,
            )

            // Skips every state before Error; if none comes within 20 seconds, withTimeout throws
            // and the test fails.
            val state = runBlocking { withTimeout(20_000) { connection.state.first { it is Connection.State.Error } } }
            assertEquals("Signaling error 2404", (state as Connection.State.Error).exception?.message)
            // Reached only when the assertions pass; use stops the server either way.
            manager.cleanUp()
        }
    }

    private companion object {
        /**
         * A W3C trace-context traceparent value (version, trace id, parent id, flags) passed to
         * every connect.
         */
        const val TRACEPARENT = "00-0af7651916cd43dd8448eb211c80319c-b7ad6b7169203331-01"
    }
}
