/*
 * Tests MulticastDnsDiscoverer with NsdManager replaced by a Robolectric shadow. The shadow keeps
 * discovery listeners by service type and announced services by name in static maps. announce
 * records a service and reports it found to the listener for its type. registerServiceInfoCallback
 * then resolves it from the announced map on the given executor, so discovery must start before
 * anything is announced. Results are polled from discoveredServices while the main looper is
 * idled.
 */
package com.dortedex.discovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.extensions.toSystemInfo
import com.dortedex.discovery.nsd.NsdDiscovery
import java.net.InetAddress
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A camera-station server announced over mDNS becomes a system the user can add: its name,
 * address and port (the announced port + 4). The network side of NsdManager is played by a shadow.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MulticastDnsDiscovererTest.NetworkNsdManager::class])
class MulticastDnsDiscovererTest {

    /** Test helper: plays the mDNS network behind NsdManager. */
    @Implements(NsdManager::class)
    class NetworkNsdManager {
        /**
         * An empty constructor lets NsdManager(context, null) be built without a system service.
         */
        @Implementation
        fun __constructor__(context: Context, service: android.net.nsd.INsdManager?) = Unit

        @Implementation
        fun discoverServices(serviceType: String, protocolType: Int, listener: NsdManager.DiscoveryListener) {
            // Keyed by type, so a second discovery of the same type replaces the first listener.
            discoveries[serviceType] = listener
            listener.onDiscoveryStarted(serviceType)
        }

        @Implementation
        fun stopServiceDiscovery(listener: NsdManager.DiscoveryListener) {
            // first throws NoSuchElementException for a listener that was never started.
            discoveries.entries.first { it.value == listener }.let {
                discoveries.remove(it.key)
                listener.onDiscoveryStopped(it.key)
            }
        }

        @Implementation
        fun registerServiceInfoCallback(info: NsdServiceInfo, executor: Executor, callback: NsdManager.ServiceInfoCallback) {
            // getValue throws for a name that was never announced, so resolving works only after
            // announce.
            val resolved = announced.getValue(info.serviceName)
            executor.execute { callback.onServiceUpdated(resolved) }
        }

        @Implementation
        fun unregisterServiceInfoCallback(callback: NsdManager.ServiceInfoCallback) = Unit

        companion object {
            /**
             * Nothing in this class clears these maps, so their entries carry over between tests
             * run in the same sandbox.
             */
            val discoveries = HashMap<String, NsdManager.DiscoveryListener>()
            val announced = HashMap<String, NsdServiceInfo>()

            /** A server on the network answers the discovery of its type. */
            fun announce(name: String, type: String, port: Int, vararg addresses: String) {
                announced[name] = NsdServiceInfo().apply {
                    serviceName = name
                    serviceType = type
                    this.port = port
                    hostAddresses = addresses.map { InetAddress.getByName(it) }
                }
                // getValue throws if no discovery of this type is running. The found info carries
                // only name and type, leaving port and addresses to the resolve step.
                discoveries.getValue(type).onServiceFound(NsdServiceInfo().apply { serviceName = name; serviceType = type })
            }
        }
    }

    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private var started: MulticastDnsDiscoverer? = null

    private fun discoverer(): MulticastDnsDiscoverer {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val nsd = NsdManager(context, null)
        val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return MulticastDnsDiscoverer(context, NsdDiscovery(nsd, wifi)).also { started = it }
    }

    /** Stopped here, or its 30 s timeout stops it on a background thread in a later test. */
    @After
    fun stopDiscovery() {
        started?.stop()
    }

    @Test
    fun aServerFoundOverMdnsBecomesASystemEntry() {
        val discoverer = discoverer()
        discoverer.start(setOf(DiscoveryServiceType.ACS_SERVER))
        assertTrue(discoverer.ongoingDiscovery.value)

        // Port 29200 is expected back as 29204 (+4). Of the two addresses, the IPv4 one is
        // expected, with the link-local fe80::1 left out.
        NetworkNsdManager.announce("Office server", "_acsp-server._tcp", 29200, "fe80::1", "192.168.1.20")
        waitUntil { discoverer.discoveredServices.value.isNotEmpty() }

        val system = discoverer.discoveredServices.value.single().toSystemInfo()
        assertEquals("Office server", system.name)
        assertEquals("192.168.1.20", system.address)
        assertEquals(29204L, system.port)
    }

    @Test
    fun aServerWithOnlyALinkLocalAddressIsLeftOutAndTheSameAddressIsListedOnce() {
        val discoverer = discoverer()
        discoverer.start(setOf(DiscoveryServiceType.ACS_SERVER))

        NetworkNsdManager.announce("Unreachable", "_acsp-server._tcp", 29200, "fe80::2")
        NetworkNsdManager.announce("Office server", "_acsp-server._tcp", 29200, "192.168.1.20")
        NetworkNsdManager.announce("Office server again", "_acsp-server._tcp", 29200, "192.168.1.20")
        waitUntil { discoverer.discoveredServices.value.isNotEmpty() }
        // A short pause after the first result lets the other resolutions, which run on their own
        // threads, finish before the list is read.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        // The two announcements of one address resolve on their own threads: either may be the one kept.
        assertEquals(listOf("Office server"), discoverer.discoveredServices.value.map { it.name.removeSuffix(" again") })
    }
}
