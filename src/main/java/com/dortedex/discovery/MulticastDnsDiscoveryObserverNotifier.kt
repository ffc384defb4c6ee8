/*
 * Keeps a synchronized set of discovery observers and relays each start, stop, resolved and lost
 * event to every one of them. Add, remove and clear use the set's own lock, and each notify method
 * holds that same lock for its whole loop, so membership cannot change mid-delivery; another
 * thread that adds or removes an observer during a callback waits until delivery ends.
 */
package com.dortedex.discovery

import java.util.Collections
import java.util.HashSet

class MulticastDnsDiscoveryObserverNotifier {
    /**
     * Because this is a set, adding the same observer twice keeps one entry, so it gets one call
     * per event.
     */
    private val observers = Collections.synchronizedSet(HashSet<MulticastDnsDiscovery.Observer>())

    fun addObserver(observer: MulticastDnsDiscovery.Observer) {
        observers.add(observer)
    }

    fun removeObserver(observer: MulticastDnsDiscovery.Observer) {
        observers.remove(observer)
    }

    fun removeObservers() {
        observers.clear()
    }

    fun notifyDiscoveryStarted(discovery: MulticastDnsDiscovery) {
        // Iterating a synchronized set is not atomic by itself, hence the explicit lock on the
        // set.
        synchronized(observers) {
            observers.forEach { it.onDiscoveryStarted(discovery) }
        }
    }

    fun notifyDiscoveryStopped(discovery: MulticastDnsDiscovery) {
        synchronized(observers) {
            observers.forEach {
                it.onDiscoveryStopped(discovery)
            }
        }
    }

    fun notifyServiceResolved(service: MulticastDnsServiceInfo) {
        synchronized(observers) {
            observers.forEach {
                it.onServiceResolved(service)
            }
        }
    }

    fun notifyServiceLost(service: MulticastDnsServiceInfo) {
        synchronized(observers) {
            observers.forEach {
                it.onServiceLost(service)
            }
        }
    }
}
