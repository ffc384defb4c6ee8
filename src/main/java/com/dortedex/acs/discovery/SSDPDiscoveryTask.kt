/*
 * Finds systems on the local network over SSDP. runDiscoveryTask multicasts one M-SEARCH request,
 * then a background loop reads reply datagrams and passes each LOCATION value not yet seen to the
 * listener. The loop runs until cancel() sets the flag and closes the socket, or until an I/O
 * error, which is logged and reported through onDiscoveryError. Either way, the multicast lock and
 * the socket are released in finally.
 */
package com.dortedex.acs.discovery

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class SSDPDiscoveryTask(
    private val discoveryListener: DiscoveryListener,
    private val wifiManager: WifiManager
) {
    /**
     * Checked by the receive loop and the parser on the worker thread, and volatile so that a
     * cancel() call from another thread is seen.
     */
    @Volatile
    private var isCancelled = false
    @Volatile
    private lateinit var socket: DatagramSocket
    /**
     * Holds the URLs already reported in the current run; runDiscoveryTask resets it, so
     * duplicates are skipped only within one run.
     */
    private var urls: ArrayList<String> = ArrayList()

    fun runDiscoveryTask(discoveryURN: String) {
        isCancelled = false
        urls = ArrayList()

        CoroutineScope(Dispatchers.IO).launch(Executors.newCachedThreadPool().asCoroutineDispatcher()) {

            // Android Wi-Fi drops multicast packets unless a multicast lock is held, and this one
            // is held for the whole run.
            val multicastLock = wifiManager.createMulticastLock("lock")
            multicastLock.acquire()
            var runSocket: DatagramSocket? = null
            try {
                val address = InetAddress.getByName(ADDRESS)
                val discoveryQuery = systemDiscoveryQuery(discoveryURN)

                runSocket = DatagramSocket()
                // Shared so cancel() can close it; closing unblocks receive() with a
                // SocketException, which is also reported as onDiscoveryError.
                socket = runSocket
                runSocket.reuseAddress = true

                val sendPacket =
                    DatagramPacket(discoveryQuery.toByteArray(), discoveryQuery.length, address, PORT)
                runSocket.send(sendPacket)

                // No receive timeout is set, so each receive() waits until a datagram arrives or
                // the socket is closed.
                while (!isCancelled) {
                    // Datagrams longer than BUFFER_SIZE are cut to 1024 bytes.
                    val buffer = ByteArray(BUFFER_SIZE)
                    val receivePacket = DatagramPacket(buffer, buffer.size)

                    runSocket.receive(receivePacket)
                    val data =
                        String(receivePacket.data, receivePacket.offset, receivePacket.length)

                    val discoveredSystem = parseResponseForUrls(data)
                    discoveredSystem?.let {
                        discoveryListener.onSystemFound(it)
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
            } finally {
                runSocket?.let {
                    if (!it.isClosed) {
                        it.close()
                    }
                }
                multicastLock.release()
            }
        }
    }

    fun cancel() {
        isCancelled = true
        if (::socket.isInitialized) {
            socket.close()
        }
    }

    /**
     * Joins the request lines with CRLF and ends with an empty line; discoveryURN is appended as a
     * complete header line.
     */
    private fun systemDiscoveryQuery(discoveryURN: String): String = StringBuilder()
        .append(M_SEARCH)
        .append(NEWLINE)
        .append(HOST)
        .append(NEWLINE)
        .append(MAN)
        .append(NEWLINE)
        .append(MX)
        .append(NEWLINE)
        .append(discoveryURN)
        .append(NEWLINE)
        .append(NEWLINE)
        .toString()

    private fun parseResponseForUrls(response: String): String? {
        val scanner = Scanner(response)
        while (scanner.hasNextLine() && !isCancelled) {
            val line = scanner.nextLine()
            if (line.contains(URL_PARSE_LOCATION, ignoreCase = true)) {
                // Keeps the text after the first ":", trimmed.
                val trimmedString = line.substringAfter(":").trim()
                if (!urls.contains(trimmedString)) {
                    urls.add(trimmedString)
                    // Only the first new URL in a response is returned, and later lines are not
                    // read.
                    return trimmedString
                }
            }
        }
        return null
    }

    companion object {
        private const val ADDRESS = "239.255.255.250"
        private const val PORT = 1900
        private const val M_SEARCH = "M-SEARCH * HTTP/1.1"
        private const val HOST = "HOST: $ADDRESS:$PORT"
        private const val MAN = "Man: \"ssdp:discover\""
        private const val MX = "MX:5"
        private const val NEWLINE = "\r\n"
        private const val URL_PARSE_LOCATION = "LOCATION"
        private const val BUFFER_SIZE = 1024
    }
}
