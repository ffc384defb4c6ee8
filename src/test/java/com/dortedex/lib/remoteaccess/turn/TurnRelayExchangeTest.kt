/*
 * Drives ControlChannel, DataChannel, RequestHelper and ResponseHelper against the Python TURN
 * relay started through StandIn with SECRET. Each test opens a ControlChannel and calls challenge
 * first, because the error answer to an unsigned Allocate supplies the realm and nonce that every
 * signed request needs. The first test then allocates, connects to a loopback ServerSocket acting
 * as the device, binds a DataChannel to the returned connection id and checks that written bytes
 * reach that socket unchanged. The others check that a password made from another secret is
 * refused, and that an answer split across two TCP writes is still read whole.
 */
package com.dortedex.lib.remoteaccess.turn

import com.dortedex.lib.remoteaccess.StandIn
import com.dortedex.lib.remoteaccess.accws.data.TurnCredentials
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.ice4j.message.Message
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/**
 * The remote-access client's TURN exchange, as DataChannelFactory runs it, against the stand-in
 * relay: an unauthenticated Allocate is answered with realm and nonce, the signed Allocate and
 * Connect succeed, and after ConnectionBind the data channel carries bytes to the device.
 */
@RunWith(RobolectricTestRunner::class)
class TurnRelayExchangeTest {

    /**
     * Used unchanged as the HMAC input in passwordFor, and sent as the username, so both sides
     * must hash exactly this string.
     */
    private val user = "1893456000:camera-owner"

    /** The relay's TURN REST credentials: base64(HMAC-SHA1(secret, username)). */
    private fun passwordFor(username: String, secret: String = SECRET): String {
        // The key is the secret's UTF-8 bytes. HMAC-SHA1 yields 20 bytes, which base64 turns into
        // 28 characters (7 groups of 3 bytes, the last padded, times 4).
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA1")) }
        return Base64.getEncoder().encodeToString(mac.doFinal(username.toByteArray()))
    }

    /**
     * Sends an Allocate without MESSAGE-INTEGRITY and requires ALLOCATE_ERROR_RESPONSE. The realm
     * and nonce parsed from that answer, with user and its SECRET-based password, form the
     * IntegrityData that signs later requests on this channel.
     */
    private fun challenge(control: ControlChannel): IntegrityData {
        val answer = control.sendTurnMessage(RequestHelper.createEmptyAllocateRequest())
        assertEquals(Message.ALLOCATE_ERROR_RESPONSE, answer.messageType)
        return IntegrityData(
            user, passwordFor(user),
            ResponseHelper.parseRealmAttribute(answer), ResponseHelper.parseNonceAttribute(answer)
        )
    }

    @Test
    fun allocateConnectAndBindCarryBytesToTheDevice() {
        StandIn("stubs/turn-relay/turn_relay.py", "--secret", SECRET).use { relay ->
            ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { device ->
                val credentials = TurnCredentials(user, passwordFor(user), "127.0.0.1", relay.port, "127.0.0.1", device.localPort)
                val control = ControlChannel(credentials.SignalServerAddress, credentials.SignalServerPort)
                control.connect()
                val integrity = challenge(control)
                // The same transaction ID is passed to both the Allocate and the Connect request
                // below.
                val transactionId = RequestHelper.createTransactionID()

                val allocated = control.sendTurnMessage(RequestHelper.createAllocateRequest(integrity, transactionId))
                assertFalse(allocated.toString(), allocated.isErrorResponse)
                // The relay answers with a 600-second lifetime, read from the success response by
                // parseLifetime.
                assertEquals(600, ResponseHelper.parseLifetime(allocated))

                val connected = control.sendTurnMessage(RequestHelper.createConnectRequest(integrity, credentials, transactionId))
                assertFalse(connected.toString(), connected.isErrorResponse)
                // The connection id ties the Connect on the control channel to the ConnectionBind
                // on the separate data channel.
                val connectionId = ResponseHelper.parseConnectionId(connected)

                // This is a second TCP connection to the same relay port. Once ConnectionBind
                // succeeds, it carries raw application bytes rather than TURN messages.
                val data = DataChannel(credentials.SignalServerAddress, credentials.SignalServerPort, DataChannel.ConnectionType.TURN)
                data.connect()
                val bound = data.sendTurnMessage(RequestHelper.createConnectionBindRequest(integrity, connectionId))
                assertFalse(bound.isErrorResponse)
                // The bind answer must itself carry MESSAGE-INTEGRITY.
                assertTrue(ResponseHelper.containsMessageIntegrity(bound))

                // The relay's connection to the device socket waits in the backlog of one until it
                // is accepted here.
                device.accept().use { deviceSide ->
                    data.dataOutputStream.write("GET / HTTP/1.0\r\n\r\n".toByteArray())
                    data.dataOutputStream.flush()
                    // 18 is the length of the request: 14 characters for "GET / HTTP/1.0" plus 4
                    // for the two CRLFs.
                    val request = ByteArray(18)
                    var read = 0
                    // TCP may deliver the bytes in pieces, so the counts are added up until all 18
                    // have arrived.
                    while (read < request.size) read += deviceSide.getInputStream().read(request, read, request.size - read)
                    assertArrayEquals("GET / HTTP/1.0\r\n\r\n".toByteArray(), request)
                }
                data.close()
                control.close()
            }
        }
    }

    @Test
    fun anAllocateSignedWithTheWrongPasswordIsRefused() {
        StandIn("stubs/turn-relay/turn_relay.py", "--secret", SECRET).use { relay ->
            val control = ControlChannel("127.0.0.1", relay.port)
            control.connect()
            val rightRealmAndNonce = challenge(control)
            // Realm and nonce are the ones the relay just issued, so the password is the only
            // thing that differs, and the error answer shows the relay checks it.
            val wrong = IntegrityData(user, passwordFor(user, "another-secret"), rightRealmAndNonce.realm, rightRealmAndNonce.nonce)

            val answer = control.sendTurnMessage(RequestHelper.createAllocateRequest(wrong))

            assertTrue(answer.isErrorResponse)
            control.close()
        }
    }

    @Test
    fun aRelayAnswerArrivingInTwoSegmentsIsReadWhole() {
        StandIn("stubs/turn-relay/turn_relay.py", "--secret", SECRET).use { relay ->
            ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { splitter ->
                // Passes one request to the relay and its answer back in two parts, as a network may deliver it.
                thread {
                    // Accepts exactly one client and forwards exactly one STUN message each way.
                    splitter.accept().use { client ->
                        Socket("127.0.0.1", relay.port).use { upstream ->
                            upstream.getOutputStream().write(readStunMessage(DataInputStream(client.getInputStream())))
                            val answer = readStunMessage(DataInputStream(upstream.getInputStream()))
                            // Only 10 bytes go first, fewer than the 20-byte header, so even the
                            // header arrives incomplete; the rest follows after 200 ms.
                            client.getOutputStream().apply { write(answer, 0, 10); flush() }
                            Thread.sleep(200)
                            client.getOutputStream().apply { write(answer, 10, answer.size - 10); flush() }
                        }
                    }
                }
                val control = ControlChannel("127.0.0.1", splitter.localPort)
                control.connect()
                // challenge asserts ALLOCATE_ERROR_RESPONSE, which only passes if the client
                // joined both parts into one message.
                challenge(control)
                control.close()
            }
        }
    }

    /**
     * Uses STUN framing: a 20-byte header whose bytes 2 and 3 hold the body length, big-endian.
     * For example, 0x00 0x58 gives an 88-byte body and a 108-byte message. readFully blocks until
     * each array is full, or throws EOFException.
     */
    private fun readStunMessage(input: DataInputStream): ByteArray {
        val header = ByteArray(20).also { input.readFully(it) }
        val body = ByteArray(((header[2].toInt() and 0xff) shl 8) or (header[3].toInt() and 0xff)).also { input.readFully(it) }
        return header + body
    }

    private companion object {
        const val SECRET = "relay-test-secret"
    }
}
