/*
 * Sends an SSDP M-SEARCH multicast query for a caller-supplied search line and reports each newly
 * seen LOCATION value from responses to a DiscoveryListener. runDiscoveryTask starts a coroutine
 * on a new cached thread pool. The coroutine holds a Wi-Fi multicast lock, sends the query from a
 * fresh datagram socket, and then receives packets until cancelled. cancel sets the volatile flag
 * and closes the shared socket, which ends the blocking receive with a SocketException that is
 * reported through onDiscoveryError. The urls list is reset on each run and suppresses repeated
 * LOCATION values across responses.
 */
package com.dortedex.acs.navigation.manage.discovery

import android.net.wifi.WifiManager
import com.dortedex.lib.log.AxisLog
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Scanner
import java.util.concurrent.Executors
import kotlin.text.Charsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class SSDPDiscoveryTask(private val discoveryListener: DiscoveryListener, private val wifiManager: WifiManager) {

    /**
     * Volatile so that cancel(), called from another thread, sees the socket the worker published.
     */
    @Volatile
    private var socket: DatagramSocket? = null
    @Volatile
    private var isCancelled: Boolean = false
    /**
     * LOCATION values already reported in the current run; only parseResponseForUrls reads and
     * adds to it.
     */
    private var urls: ArrayList<String> = ArrayList()

    /**
     * discoveryURN is appended verbatim as its own header line of the query, so it must be a
     * complete header line.
     */
    fun runDiscoveryTask(discoveryURN: String) {
        // Cleared here so a task that was cancelled earlier can be run again.
        isCancelled = false
        urls = ArrayList()
        val scope = CoroutineScope(Dispatchers.IO)
        val threadPool = Executors.newCachedThreadPool()
        scope.launch(threadPool.asCoroutineDispatcher()) {
            // Wi-Fi may drop multicast traffic unless this lock is held; the finally block
            // releases it on every exit path.
            val multicastLock: WifiManager.MulticastLock = wifiManager.createMulticastLock("lock")
            multicastLock.acquire()
            var runSocket: DatagramSocket? = null
            try {
                val address = InetAddress.getByName(ADDRESS)
                val query: String = systemDiscoveryQuery(discoveryURN)
                runSocket = DatagramSocket()
                // Published so that cancel() can close the socket and unblock receive().
                socket = runSocket
                runSocket?.reuseAddress = true
                val dgram = DatagramPacket(query.toByteArray(), query.length, address, PORT)
                runSocket?.send(dgram)
                // The flag is only checked between packets, because receive() blocks until a
                // packet arrives or the socket is closed.
                while (!isCancelled) {
                    val packet = DatagramPacket(ByteArray(BUFFER_SIZE), BUFFER_SIZE)
                    runSocket?.receive(packet)
                    // Only the received bytes are decoded; a datagram longer than BUFFER_SIZE
                    // (1024) is truncated to fit.
                    val url = parseResponseForUrls((String(packet.data, packet.offset, packet.length, Charsets.UTF_8)))
                    // Null when the response has no LOCATION line or only repeats a URL already
                    // reported.
                    url?.let {
                        discoveryListener.onSystemFound(url)
                    }
                }
            } catch (e: SocketTimeoutException) {
                AxisLog.exception(e)
                discoveryListener.onDiscoveryError()
            } catch (e: UnknownHostException) {
                AxisLog.exception(e)
                discoveryListener.onDiscoveryError()
            } catch (e: SocketException) {
                AxisLog.exception(e)
                discoveryListener.onDiscoveryError()
            } catch (e: IOException) {
                AxisLog.exception(e)
                discoveryListener.onDiscoveryError()
            }
            finally {
                // The socket may already be closed by cancel(), so it is closed here only if still
                // open.
                runSocket?.let {
                    if (!it.isClosed) {
                        it.close()
                    }
                }
                multicastLock.release()
            }
        }
    }

    /**
     * Closing the socket makes a blocked receive() throw SocketException, which the worker logs
     * and reports through onDiscoveryError.
     */
    fun cancel() {
        isCancelled = true
        socket?.close()
    }

    /**
     * Builds CRLF-separated lines, e.g. "M-SEARCH * HTTP/1.1\r\nHOST: ...\r\nMan:
     * ...\r\nMX:5\r\n<discoveryURN>\r\n\r\n"; the trailing empty line ends the header block.
     */
    private fun systemDiscoveryQuery(discoveryURN: String): String {
        val sb = StringBuilder(M_SEARCH)
        sb.append(NEWLINE)
        sb.append(HOST)
        sb.append(NEWLINE)
        sb.append(MAN)
        sb.append(NEWLINE)
        sb.append(MX)
        sb.append(NEWLINE)
        sb.append(discoveryURN)
        sb.append(NEWLINE)
        sb.append(NEWLINE)
        return sb.toString()
    }

    /**
     * Returns the first unseen value from a line containing "location" in any case. For example,
     * "Location: x" splits on ": " into ["Location", "x"], giving "x". A repeated URL is skipped
     * and scanning continues.
     */
    private fun parseResponseForUrls(response: String): String? {
        val scanner = Scanner(response)
        while (scanner.hasNextLine() && !isCancelled) {
            val line = scanner.nextLine()
            // Case-insensitive substring match, so any line containing the word anywhere
            // qualifies.
            if (line.contains(URL_PARSE_LOCATION, ignoreCase = true)) {
                val locationParts = line.split(": ")
                if (locationParts.size > 1) {
                    val url = locationParts[1].trim()
                    if (!urls.contains(url)) {
                        urls.add(url)
                        return url
                    }
                } else {
                    // A matching line without ": " stops the scan, and the method returns null.
                    break
                }
            }
        }
        return null
    }

    companion object {
        // SSDP specific constants
        private const val M_SEARCH = "M-SEARCH * HTTP/1.1"
        private const val HOST = "HOST: 239.255.255.250:1900"
        private const val MAN = "Man: \"ssdp:discover\""
        private const val MX = "MX:5"

        // Constants
        private const val ADDRESS = "239.255.255.250"
        private const val PORT = 1900
        private const val BUFFER_SIZE = 1024
        private const val NEWLINE = "\r\n"
        private const val URL_PARSE_LOCATION = "LOCATION"
    }
}
