/*
 * Runs Android NSD discovery for a set of service types, holding a Wi-Fi multicast lock while it
 * runs, and resolves every found service one at a time through a first-in-first-out queue. start
 * registers one discovery listener per type and can launch a timeout coroutine that calls stop.
 * The listeners push found services into the queue, and each one is resolved with a
 * ServiceInfoCallback on API 34 and above or a ResolveListener below that. Start, stop, resolved
 * and lost events are forwarded to the registered observers. The queue, the resolveInProgress flag
 * and the callback list are guarded by the instance monitor, while the listener and observer sets
 * are guarded by their own locks.
 */
package com.dortedex.discovery.nsd

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build

import androidx.annotation.RequiresApi

import com.dortedex.discovery.DiscoveryServiceType
import com.dortedex.discovery.MulticastDnsDiscovery
import com.dortedex.lib.log.AxisLog

import java.util.ArrayDeque
import java.util.Collections
import java.util.EnumSet
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Multicast DNS discovery implementation that uses the native Android NSD service.
 */
class NsdDiscovery(private val nsdManager: NsdManager, private val wifiManager: WifiManager) : CoroutineScope, MulticastDnsDiscovery {

    /**
     * Observers set up by users of the class through [MulticastDnsDiscovery.addObserver].
     */
    private val nsdObservers = Collections.synchronizedSet(mutableSetOf<MulticastDnsDiscovery.Observer>())
    /**
     * Callbacks registered for resolution on API 34 and above, kept so that stop can unregister
     * each one. The list is only changed while the instance monitor is held: directly in stop,
     * through processResolveQueue calling resolveServiceInfo, and by explicit locking on
     * registration failure.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private val nsdServiceInfoCallbacks = mutableListOf<NsdServiceInfoCallback>()

    /**
     * Runs the service info callbacks registered on API 34 and above.
     */
    private val serviceInfoExecutor = Executors.newSingleThreadExecutor()

    /**
     * Discovery listeners registered when [MulticastDnsDiscovery.start] was called.
     */
    private val discoveryListeners = Collections.synchronizedSet(mutableSetOf<NsdDiscoveryListener>())

    /**
     * Services waiting to be resolved, handled first in first out so they are resolved
     * in the order in which they were found.
     */
    private val resolveQueue = ArrayDeque<NsdServiceInfo>()

    /**
     * Indicate if a resolve is in progress.
     */
    private var resolveInProgress = false

    /**
     * discoveryOngoing is set in start and cleared only once the listener set is empty.
     * hasReportedDiscoveryStart makes observers hear onDiscoveryStarted once per start, even
     * though each service type's listener reports its own start.
     */
    private var discoveryOngoing = false
    private var hasReportedDiscoveryStart = false

    /**
     * A new lock is created and acquired on each start and released in stop if it is still held.
     */
    private var multicastLock: WifiManager.MulticastLock? = null

    /**
     * Timeout of the current discovery round, if any.
     */
    private var timeoutJob: Job? = null

    override fun addObserver(observer: MulticastDnsDiscovery.Observer) {
        nsdObservers.add(observer)
    }

    override fun removeObserver(observer: MulticastDnsDiscovery.Observer) {
        nsdObservers.remove(observer)
    }

    @Synchronized
    override fun start(serviceTypes: Set<DiscoveryServiceType>, timeoutMillis: Long) {
        // A second start while discovery runs, including while it is still stopping
        // asynchronously, is ignored.
        if (discoveryOngoing) {
            AxisLog.w("Discovery already ongoing")
            return
        }
        // Reset so that the first listener to report a start in this round notifies the observers.
        hasReportedDiscoveryStart = false
        discoveryOngoing = true


        // Acquiring a Wi-Fi multicast lock lets the device receive the multicast packets that mDNS
        // answers arrive in.
        @Suppress("DEPRECATION")
        multicastLock = wifiManager.createMulticastLock(WIFI_DISCOVERY_LOCK_KEY).also {
            it.acquire()
        }

        // Start discovery for each service type.
        AxisLog.d("Starting NSD discovery")
        // One listener per type. An empty set registers none, and a later stop then finds the set
        // empty and clears discoveryOngoing.
        serviceTypes.forEach { serviceType ->
            AxisLog.d("Looking for service type ${serviceType.serviceType}")
            NsdDiscoveryListener(serviceType = serviceType.serviceType).also {
                discoveryListeners.add(it)
                nsdManager.discoverServices(serviceType.serviceType, NsdManager.PROTOCOL_DNS_SD, it)
            }

        }
        // Replaces any timeout left from an earlier round. For example, timeoutMillis 10000 calls
        // stop after 10 seconds, and 0 or a negative value sets no timeout.
        timeoutJob?.cancel()
        if (timeoutMillis > 0) {
            timeoutJob = launch {
                try {
                    delay(timeoutMillis)
                    stop()
                } catch (e: CancellationException) {
                    AxisLog.e("Unable to stop discovery through timeout", t = e)
                }
            }
        }
    }

    @Synchronized
    override fun stop() {
        if (discoveryOngoing) {
            AxisLog.d("Stopping NSD discovery")
            // Iterating a synchronizedSet requires holding its lock, which also keeps listeners
            // from being removed during the loop.
            synchronized(discoveryListeners) {
                resolveQueue.clear()
                discoveryListeners.forEach { discoveryListener ->
                    try {
                        // Throws IllegalArgumentException for a listener that is not registered
                        // with NsdManager. That case is logged and the loop goes on with the next
                        // listener.
                        nsdManager.stopServiceDiscovery(discoveryListener)
                    } catch (e: IllegalArgumentException) {
                        AxisLog.w("Couldn't stop discovery, discovery not active on ${discoveryListener.serviceType}.")
                    }
                }
                // Unregistering every pending callback also ends any resolve in progress, so the
                // flag is cleared for the next round.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    nsdServiceInfoCallbacks.forEach { nsdManager.unregisterServiceInfoCallback(it) }
                    nsdServiceInfoCallbacks.clear()
                    resolveInProgress = false
                }
                // Listeners leave the set only in their asynchronous onDiscoveryStopped or
                // onStartDiscoveryFailed. Usually the set is still full here, and discoveryOngoing
                // stays true until the last onDiscoveryStopped arrives.
                if (discoveryListeners.isEmpty()) {
                    discoveryOngoing = false
                }
            }
            if (multicastLock?.isHeld == true) {
                multicastLock?.release()
            }
        }
    }

    override fun isDiscoveryOngoing(): Boolean = discoveryOngoing


    /**
     * The scope has no Job, so timeoutJob is the only handle to a coroutine launched here.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    /**
     * Observers are cleared right after stop is requested, so they do not receive the later
     * asynchronous onDiscoveryStopped.
     */
    @Synchronized
    override fun cleanUp() {
        stop()
        nsdObservers.clear()
    }

    /**
     * The stored serviceType lets removeListenerForType match this listener and lets stop name it
     * in its log.
     */
    private inner class NsdDiscoveryListener(val serviceType: String) : NsdManager.DiscoveryListener {

        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            AxisLog.e("Failed to start discovery for $serviceType, error code: $errorCode")
            // Removed so that stop does not try to stop it and so that the set only counts started
            // listeners.
            discoveryListeners.remove(this)
        }

        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            AxisLog.e("Failed to stop discovery for $serviceType, error code: $errorCode")
        }

        override fun onDiscoveryStarted(serviceType: String) {
            AxisLog.d("Discovery started for service type $serviceType")
            // Holding the observer lock makes the check and set of hasReportedDiscoveryStart
            // atomic across listeners that start at the same time.
            synchronized(nsdObservers) {
                if (!hasReportedDiscoveryStart) {
                    nsdObservers.forEach {
                        it.onDiscoveryStarted(this@NsdDiscovery)
                    }
                    hasReportedDiscoveryStart = true
                }
            }
        }

        override fun onDiscoveryStopped(serviceType: String) {
            AxisLog.d("Discovery stopped for service type $serviceType")

            removeListenerForType(serviceType)

            // Only the last listener to stop clears the flag and notifies the observers, once per
            // round.
            if (discoveryListeners.isEmpty()) {
                AxisLog.d("Discovery stopped for all service types.")
                discoveryOngoing = false

                synchronized(nsdObservers) {
                    nsdObservers.forEach { observer -> observer.onDiscoveryStopped(this@NsdDiscovery) }
                }
            }
        }

        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            AxisLog.d("Service found: $serviceInfo")
            // Found services are queued rather than resolved directly, because only one resolve
            // runs at a time.
            addToResolveQueue(serviceInfo)
        }

        override fun onServiceLost(lostService: NsdServiceInfo) {
            AxisLog.d("Service lost: $lostService")
            // Losses go straight to the observers, bypassing the resolve queue.
            synchronized(nsdObservers) {
                nsdObservers.forEach { observer ->
                    observer.onServiceLost(NsdMulticastDnsServiceInfo(nsdServiceInfo = lostService))
                }
            }
        }
    }

    /**
     * Starts at most one resolve. It is re-entered from addToResolveQueue and onResolveDone, and
     * returns when the queue is empty or a resolve is already running.
     */
    @Synchronized
    private fun processResolveQueue() {
        if (resolveQueue.size == 0) {
            return
        }

        if (resolveInProgress) {
            return
        }

        resolveInProgress = true
        val serviceInfo = resolveQueue.remove()

        resolveServiceInfo(serviceInfo = serviceInfo)
    }

    @Synchronized
    private fun addToResolveQueue(serviceInfo: NsdServiceInfo) {
        resolveQueue.offer(serviceInfo)
        processResolveQueue()
    }

    @Synchronized
    private fun onResolveDone() {
        resolveInProgress = false
        processResolveQueue()
    }

    /**
     * Clears the busy flag and puts the service back at the tail. If A is retried while B and C
     * wait, the order becomes B, C, A.
     */
    @Synchronized
    private fun reattempt(serviceInfo: NsdServiceInfo) {
        resolveInProgress = false
        addToResolveQueue(serviceInfo = serviceInfo)
    }

    private inner class NsdResolveListener : NsdManager.ResolveListener {

        /**
         * Counts retries down from MAX_NUMBER_OF_ATTEMPTS. With 5, a service is tried at most 6
         * times before the queue moves on.
         */
        private var attempts = MAX_NUMBER_OF_ATTEMPTS

        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
            AxisLog.e("Failed to resolve device: $serviceInfo, error code: $errorCode")

            // An already-active failure drops this service and advances the queue. Other errors
            // retry directly with this same listener, and the queue stays blocked meanwhile.
            if (errorCode == NsdManager.FAILURE_ALREADY_ACTIVE) {
                onResolveDone()
            } else {
                if (attempts > 0) {
                    attempts--
                    @Suppress("DEPRECATION")
                    nsdManager.resolveService(serviceInfo, this)
                } else {
                    onResolveDone()
                }
            }
        }

        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
            AxisLog.d("Service resolved: $serviceInfo")
            // Advances the queue before notifying the observers, so the next resolve starts
            // without waiting on them.
            onResolveDone()
            synchronized(nsdObservers) {
                nsdObservers.forEach { observer ->
                    observer.onServiceResolved(NsdMulticastDnsServiceInfo(nsdServiceInfo = serviceInfo))
                }
            }
        }
    }

    /**
     * Resolve service information using an [NsdServiceInfo].
     * For devices running Android 14 (SDK 34) and above a [NsdManager.ServiceInfoCallback] is supplied,
     * otherwise the deprecated [NsdManager.ResolveListener] is supplied.
     *
     * @param serviceInfo information about the discovered service
     */
    private fun resolveServiceInfo(serviceInfo: NsdServiceInfo) {
        AxisLog.d("Resolving: $serviceInfo")
        // The resolve path depends on API level. Both paths finish by calling onResolveDone or
        // reattempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            NsdServiceInfoCallback(serviceInfo = serviceInfo).also { callback ->
                nsdServiceInfoCallbacks.add(callback)
                nsdManager.registerServiceInfoCallback(
                    serviceInfo,
                    serviceInfoExecutor,
                    callback
                )
            }
        } else {
            @Suppress("DEPRECATION")
            nsdManager.resolveService(serviceInfo, NsdResolveListener())
        }
    }

    /**
     * Stays registered after the first update, so every later update also reaches the observers as
     * onServiceResolved. It is unregistered only in stop.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private inner class NsdServiceInfoCallback(private var serviceInfo: NsdServiceInfo) : NsdManager.ServiceInfoCallback {

        private var attempts = MAX_NUMBER_OF_ATTEMPTS

        /**
         * Ensures that a callback advances the queue only once, however many updates arrive.
         */
        private var resolveReported = false

        override fun onServiceInfoCallbackRegistrationFailed(errorCode: Int) {
            AxisLog.e("Failed to register service info callback with error code: $errorCode, for service: $serviceInfo")
            synchronized(this@NsdDiscovery) {
                nsdServiceInfoCallbacks.remove(this)
            }
        }

        override fun onServiceUpdated(serviceInfo: NsdServiceInfo) {
            this.serviceInfo = serviceInfo
            AxisLog.d("Service updated: $serviceInfo")
            if (!resolveReported) {
                resolveReported = true
                onResolveDone()
            }
            synchronized(nsdObservers) {
                nsdObservers.forEach { observer ->
                    observer.onServiceResolved(NsdMulticastDnsServiceInfo(nsdServiceInfo = serviceInfo))
                }
            }
        }

        /**
         * reattempt queues the service again, and resolveServiceInfo then registers a fresh
         * NsdServiceInfoCallback for it. Once attempts reaches 0, the queue simply advances.
         */
        override fun onServiceLost() {
            AxisLog.d("Service lost: $serviceInfo")
            if (attempts > 0) {
                attempts--
                reattempt(serviceInfo)
            } else {
                onResolveDone()
            }
        }

        override fun onServiceInfoCallbackUnregistered() {
            // Nothing to do in this state.
        }
    }

    /**
     * Remove all listeners for a discovered type.
     */
    private fun removeListenerForType(serviceType: String) {
        // The explicit set lock keeps this removal from overlapping the iteration in stop.
        synchronized(discoveryListeners) {
            discoveryListeners.removeAll { listener -> listener.serviceType == serviceType }
        }
    }

    companion object {
        private const val WIFI_DISCOVERY_LOCK_KEY = "axis_discovery_lock"
        private const val MAX_NUMBER_OF_ATTEMPTS = 5

        /**
         * EnumSet.of returns a mutable set, which lets FIND_ALL_IP_ADDRESSES be added on API 34
         * and above, where every host address can be read.
         */
        val CAPABILITIES: Set<MulticastDnsDiscovery.DiscoveryCapabilities> = EnumSet.of(
            MulticastDnsDiscovery.DiscoveryCapabilities.OBSERVABLE,
            MulticastDnsDiscovery.DiscoveryCapabilities.DETERMINE_MAC_ADDRESS
        )
            .also { capabilities ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    capabilities.add(MulticastDnsDiscovery.DiscoveryCapabilities.FIND_ALL_IP_ADDRESSES)
                }
            }
    }
}
