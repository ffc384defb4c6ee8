package com.dortedex.discovery

/**
 * This describes an interface for doing Multicast DNS discovery.
 *
 * Discovery results are delivered to registered [Observer]
 * instances.
 *
 * Discovery has two states: ongoing and stopped. In the ongoing
 * state, discovery will automatically find new services being
 * announced. In the stopped state, it will not.
 *
 * **It is important to know that the functionality exposed by this
 * interface is not guaranteed to work  or produce the complete set
 * of possible results.**
 *
 * @see [DiscoveryCapabilities]
 */
interface MulticastDnsDiscovery {
    /**
     * These are some of the collections of features that at least
     * one implementation of this interface varies over. If an
     * implementation states that it doesn't have a capability, the
     * functionality related to that capability is predictably (but
     * only within that discovery instance) broken in some manner.
     */
    enum class DiscoveryCapabilities {
        /**
         * Finds MAC address of discovered service.
         * Needed in order to get mac address from resolved service
         * record.
         * @see MulticastDnsServiceInfo.macAddress
         */
        DETERMINE_MAC_ADDRESS,

        /**
         * The discovery instance can be observed by adding an
         * instance of [Observer] via the method [addObserver].
         *
         * @see addObserver
         */
        OBSERVABLE,

        /**
         * The discovery instance will contain all IP addresses found during discovery.
         *
         * @see MulticastDnsServiceInfo.addresses
         */
        FIND_ALL_IP_ADDRESSES
    }

    /**
     * This is the interface that observes discovery results as they
     * arrive
     */
    interface Observer {
        /**
         * This method is called each time a discovered and resolved
         * Multicast DNS record reaches this application
         *
         * @param info the service info of the discovered and
         * resolved service
         */
        fun onServiceResolved(info: MulticastDnsServiceInfo)

        /**
         * This method is called each time a previously discovered
         * record goes away.
         *
         * @param info the service info that has been removed
         */
        fun onServiceLost(info: MulticastDnsServiceInfo)

        /**
         * This method is called to signal that discovery has been
         * requested to start.
         *
         * @param observable the discovery instance that is starting
         */
        fun onDiscoveryStarted(observable: MulticastDnsDiscovery)

        /**
         * This method is called to signal that discovery has been
         * requested to stop.
         *
         * @param observable the discovery instance that is stopping
         */
        fun onDiscoveryStopped(observable: MulticastDnsDiscovery)
    }


    /**
     * Adds an instance of [Observer] to this discovery
     *
     * @see [DiscoveryCapabilities.OBSERVABLE]
     */
    fun addObserver(observer: Observer)

    /**
     * Removes an instance of [Observer] from this discovery. This
     * method exists to allow an [Observer] object to stop receiving
     * notifications from a discovery object if necessary for part of
     * the life-cycle of the discoverer.  Use [cleanUp] when you are
     * finished with this discoverer. This method will not trigger
     * [cleanUp].
     *
     * @see [DiscoveryCapabilities.OBSERVABLE]
     */
    fun removeObserver(observer: Observer)

    /**
     * This method starts discovery of instances.
     *
     * @param serviceTypes the types of services to search for
     * @param timeoutMillis time after which discovery will stop. After timeout,
     * discovery can be started again.  Omitting to set a timeout, or setting
     * a value of 0 means that service lookup never times out
     */
    fun start(serviceTypes: Set<DiscoveryServiceType>, timeoutMillis: Long = 0)

    /**
     * This method stops the discovery of instances. It does not clean up the
     * instance it is called on. After having called [stop], it is possible to
     * start discovery again, but if the instance is no longer needed it needs
     * to be cleaned up through [cleanUp]
     *
     * @see [cleanUp]
     */
    fun stop()

    /**
     * This method needs to be called when the discoverer instance is no longer
     * needed. If a [Observer] for the discoverer has been added to the
     * discoverer it will no longer be notified of events. DO NOT call [stop] if
     * cleaning up a discoverer instance.
     */
    fun cleanUp()

    /**
     * Polls the discovery instance to see if it is in the
     * ongoing state.
     *
     * @see start
     * @see stop
     *
     * @returns true if the discovery instance is ongoing.
     */
    fun isDiscoveryOngoing(): Boolean
}
