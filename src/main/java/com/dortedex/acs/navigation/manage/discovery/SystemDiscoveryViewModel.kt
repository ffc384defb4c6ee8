/*
 * Searches for ACS servers over SSDP and mDNS at once and merges the answers into one sorted list
 * for the UI. startDiscovery makes a fresh Job that owns the SSDP parse coroutines and the mDNS
 * collector, and cancel stops both discoverers and that Job. SSDP answers arrive as URLs through
 * the listener, are parsed off the main thread and added to one set, while mDNS services fill the
 * other. isOngoingDiscovery is true while either search runs.
 */
package com.dortedex.acs.navigation.manage.discovery

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.extensions.toSystemInfo
import com.dortedex.acs.utilities.SingleLiveEvent
import com.dortedex.discovery.DiscoveryServiceType
import com.dortedex.discovery.MulticastDnsDiscoverer
import com.dortedex.lib.log.AxisLog
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class SystemDiscoveryViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {
    private companion object {
        private const val URN_SYSTEM_DISCOVERY = "ST: urn:axis-com:service:AcsServerDiscovery:1"
        private const val TIMEOUT_MILLIS = 5000L
    }

    private val wifi: WifiManager = application.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private lateinit var job: Job
    /**
     * The getter reads the lateinit job on each launch, so launching before the first
     * startDiscovery throws. After cancel, launches join a cancelled Job and never run, so late
     * SSDP answers are dropped.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    val requestClose = SingleLiveEvent<Unit>()
    fun requestClose() = requestClose.postValue(Unit)

    internal val discoveredSsdpSystems = MutableStateFlow<Set<SystemInfo>>(setOf())
    internal val discoveredMDnsSystems = MutableStateFlow<Set<SystemInfo>>(setOf())

    /**
     * The sorted set treats entries with equal name, address and port as one, so a server found by
     * both SSDP and mDNS shows once. The upstream stops five seconds after the last collector
     * leaves.
     */
    val discoveredSystems: StateFlow<ArrayList<SystemInfo>> =
        discoveredSsdpSystems.combine(discoveredMDnsSystems) { ssdp, mdns ->
            ArrayList<SystemInfo>((ssdp + mdns).toSortedSet(compareBy({ it.name }, { it.address }, { it.port })))
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(TIMEOUT_MILLIS), arrayListOf())

    internal val systemDiscoveryTask = SystemDiscoveryTask()
    private val ssdpDiscoveryListener = object : DiscoveryListener {
        override fun onSystemFound(discoverySystemUrl: String) {
            launch {
                val discoveredSystem = withContext(Dispatchers.Default) {
                    systemDiscoveryTask.runSystemDiscoveryParse(discoverySystemUrl)
                }
                discoveredSystem?.let { systemInfo ->
                    AxisLog.d("Discovered system (SSDP): ${systemInfo.name} ID: ${systemInfo.systemId} Address: ${systemInfo.address} Port: ${systemInfo.port}")
                    // Assigning a new set makes the StateFlow emit; changing the current set in
                    // place would emit nothing. update retries when another answer was added
                    // between its read and its write.
                    discoveredSsdpSystems.update { it + systemInfo }
                }
            }
        }

        override fun onDiscoveryError() {
            // Any SSDP error ends the mDNS search as well, not just SSDP.
            cancel()
        }
    }
    private val ssdpDiscovery = SSDPDiscoveryTask(ssdpDiscoveryListener, wifi)

    private val isOngoingSsdpDiscovery = MutableStateFlow(false)
    private val mDnsSystemDiscoverer = MulticastDnsDiscoverer(application)
    val isOngoingDiscovery: StateFlow<Boolean> = isOngoingSsdpDiscovery.combine(mDnsSystemDiscoverer.ongoingDiscovery) { ongoingSsdp, ongoingMDns ->
            ongoingSsdp || ongoingMDns
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(TIMEOUT_MILLIS), false)

    fun startDiscovery() {
        AxisLog.d("Discovery started")
        // A second call while the Job is active changes nothing, so the lists are not cleared
        // mid-search. After cancel the Job is inactive, so a new one is made.
        if (::job.isInitialized && job.isActive) return
        job = Job()

        isOngoingSsdpDiscovery.value = true
        // Both sets are emptied before the searches start, so answers from an earlier run never
        // mix with the new ones.
        discoveredSsdpSystems.value = sortedSetOf<SystemInfo>()
        discoveredMDnsSystems.value = sortedSetOf<SystemInfo>()
        ssdpDiscovery.runDiscoveryTask(URN_SYSTEM_DISCOVERY)
        mDnsSystemDiscoverer.start(setOf(DiscoveryServiceType.ACS_SERVER))

        launch {
            // Each emission replaces the whole mDNS set with the discoverer's current services.
            // The collector runs until the Job is cancelled.
            mDnsSystemDiscoverer.discoveredServices.collect { systemServices ->
                discoveredMDnsSystems.value = systemServices.map { it.toSystemInfo() }.toSet()
            }
        }
    }

    /**
     * position must be in range of the current snapshot, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    fun getSystemAtIndex(position: Int): SystemInfo = discoveredSystems.value[position]

    fun cancel() {
        AxisLog.d("Discovery stopped")
        isOngoingSsdpDiscovery.value = false
        ssdpDiscovery.cancel()
        mDnsSystemDiscoverer.stop()

        // The check lets cancel run before any start. Cancelling the children ends the collector
        // and pending parses, and the next startDiscovery creates a new Job.
        if (::job.isInitialized) job.apply {
            cancelChildren()
            cancel()
        }
    }
}
