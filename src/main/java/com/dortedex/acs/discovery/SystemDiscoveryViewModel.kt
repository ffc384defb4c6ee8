/*
 * Runs discovery of systems on the network as a view model that is both the discovery task's
 * listener and a coroutine scope. startDiscovery, called from init, creates a fresh Job, marks
 * discovery as running, resets the list and starts the discovery task with a fixed search target.
 * Each URL the task reports is parsed on the IO dispatcher under that Job, and every non-null
 * result is appended to the shared list, which is then re-posted so observers see the change.
 * cancel runs on a discovery error or when the view model is cleared; it posts false, stops the
 * task and cancels the Job with its children.
 */
package com.dortedex.acs.discovery

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dortedex.acs.data.System
import com.dortedex.lib.log.AxisLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SystemDiscoveryViewModel(application: Application) : AndroidViewModel(application), DiscoveryListener,
        CoroutineScope {
    companion object {
        private const val URN_SYSTEM_DISCOVERY = "ST: urn:axis-com:service:AcsServerDiscovery:1"
    }

    private lateinit var job: Job
    internal val isPerformingDiscovery = MutableLiveData<Boolean>()
    internal val discoveredSystems = MutableLiveData<ArrayList<System>>()
    /**
     * This is rebuilt from the current job on each read, so after startDiscovery replaces the job
     * new launches run under it, and cancelling that job stops pending parses.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    private val wifi: WifiManager = application.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val systemDiscoveryTask = SystemDiscoveryTask()
    private val ssdpDiscovery = SSDPDiscoveryTask(this, wifi)

    override fun onSystemFound(discoverySystemUrl: String) {
        launch {
            val discoveredSystem = async {
                systemDiscoveryTask.runSystemDiscoveryParse(discoverySystemUrl) }.await()
            if (discoveredSystem == null)
                return@launch

            AxisLog.d("Discovered system: ${discoveredSystem.address} ID: ${discoveredSystem.systemId} Address: ${discoveredSystem.address} Port: ${discoveredSystem.port}")
            // The same list instance is changed in place and posted again; synchronized guards
            // appends from launches running in parallel on the IO pool.
            discoveredSystems.value!!.run {
                synchronized(this) { add(size, discoveredSystem) }
                discoveredSystems.postValue(discoveredSystems.value)
            }
        }
    }

    override fun onDiscoveryError() = cancel()

    fun startDiscovery() {
        AxisLog.d("Discovery started")
        // A start while a Job is still active returns early, so a repeat call does not wipe
        // systems already found.
        if (::job.isInitialized && job.isActive)
            return

        job = Job()
        isPerformingDiscovery.value = true
        discoveredSystems.value = ArrayList()
        ssdpDiscovery.runDiscoveryTask(URN_SYSTEM_DISCOVERY)
    }

    /**
     * This throws if position is outside the current list, and also before the list is first set.
     */
    fun getSystemAtIndex(position: Int) = discoveredSystems.value!![position]

    fun cancel() {
        AxisLog.d("Discovery stopped")
        isPerformingDiscovery.postValue(false)
        ssdpDiscovery.cancel()
        if (::job.isInitialized) {
            job.cancelChildren()
            job.cancel()
        }
    }

    override fun onCleared() {
        super.onCleared()
        cancel()
    }

    init {
        startDiscovery()
    }
}
