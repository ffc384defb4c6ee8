/*
 * Wraps an observable multicast DNS discovery and republishes its events as two state flows: the
 * set of resolved services, keyed by their first non-link-local address, and whether any discovery
 * run is active. The observer registered in init feeds both flows, while start and stop just
 * forward to the underlying discovery with a fixed timeout. When the process lifecycle reports
 * destroy, the discovery is cleaned up and both flows are reset to empty and false.
 */
package com.dortedex.discovery

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.dortedex.discovery.extensions.firstNonLinkLocalAsString
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/* package */ class MulticastDnsDiscoverer(
    context: Context,
    private val discovery: MulticastDnsDiscovery = MulticastDnsDiscoveries.getDiscovery(
        context, setOf(MulticastDnsDiscovery.DiscoveryCapabilities.OBSERVABLE)
    ),
) {
    /**
     * One entry per address; a later service resolving to an address already present is ignored
     * until the first one is lost.
     */
    private val discoveredServicesMap = HashMap<String, MulticastDnsServiceInfo>()
    private val _discoveredServices = MutableStateFlow<Set<MulticastDnsServiceInfo>>(emptySet())
    val discoveredServices = _discoveredServices.asStateFlow()

    private val _ongoingDiscovery = MutableStateFlow(false)
    val ongoingDiscovery = _ongoingDiscovery.asStateFlow()

    /**
     * Counts runs started but not yet stopped, so overlapping runs keep the flag true; for example
     * two starts then one stop leaves 1, still true.
     */
    private var ongoingDiscoveries = 0
    private val ongoingDiscoveriesLock = Any()

    private val discoveryObserver = object : MulticastDnsDiscovery.Observer {
        override fun onDiscoveryStarted(observable: MulticastDnsDiscovery) {
            synchronized(ongoingDiscoveriesLock) {
                _ongoingDiscovery.value = ++ongoingDiscoveries > 0
            }
        }

        override fun onDiscoveryStopped(observable: MulticastDnsDiscovery) {
            synchronized(ongoingDiscoveriesLock) {
                _ongoingDiscovery.value = --ongoingDiscoveries > 0
            }
        }

        override fun onServiceResolved(info: MulticastDnsServiceInfo) {
            val address = info.addresses.firstNonLinkLocalAsString() ?: return

            if (discoveredServicesMap[address] == null) {
                discoveredServicesMap[address] = info
                _discoveredServices.value = discoveredServicesMap.values.toSet()
            }
        }

        override fun onServiceLost(info: MulticastDnsServiceInfo) {
            // Lost services without a non-link-local address return early, just as such services
            // could never have been stored.
            val address = info.addresses.firstNonLinkLocalAsString() ?: return
            discoveredServicesMap.remove(address)
            _discoveredServices.value = discoveredServicesMap.values.toSet()
        }
    }

    private val lifeCycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            cleanUp()
        }
    }

    /**
     * Hooks cleanUp to the destroy event of the process-wide lifecycle rather than to any single
     * screen.
     */
    init {
        ProcessLifecycleOwner
            .get()
            .lifecycle
            .addObserver(lifeCycleObserver)
        discovery.addObserver(discoveryObserver)
    }

    /* package */ fun start(serviceTypes: Set<DiscoveryServiceType>) {
        discovery.start(serviceTypes, DISCOVERY_TIMEOUT)
    }

    /* package */ fun stop() {
        discovery.stop()
    }

    private fun cleanUp() {
        discovery.cleanUp()
        discoveredServicesMap.clear()
        _discoveredServices.value = sortedSetOf<MulticastDnsServiceInfo>()
        _ongoingDiscovery.value = false
    }

    companion object {
        private const val DISCOVERY_TIMEOUT = 30000L
    }
}
