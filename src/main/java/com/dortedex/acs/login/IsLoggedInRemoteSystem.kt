package com.dortedex.acs.login

import com.dortedex.acs.data.SystemInfo
import com.dortedex.acs.data.toSystemInfos
import com.dortedex.acs.database.AcsRoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Keeps track of the remote systems that are currently logged in, identified by their remote system id.
 */
class IsLoggedInRemoteSystem private constructor() {

    /**
     * Read-only view; all changes go through the locked methods below.
     */
    val flow : StateFlow<Set<String>>
        get() = flowPrivate

    /**
     * Every update publishes a fresh set, because changing the held set in place would not emit to
     * collectors.
     */
    private val flowPrivate = MutableStateFlow<Set<String>>(LinkedHashSet())

    /** Only one thread should be able to update flow at a time, as we read value before we write new list. */
    private val flowPrivateLock = Object()

    /**
     * Add system to flow, indicating it is logged in
     */
    fun addSystem(remoteSystemId: String) {
        synchronized(flowPrivateLock) {

            // Read, copy and write happen under one lock, so concurrent updates never lose each
            // other's changes.
            val newList = flowPrivate.value.toMutableSet()
            newList.add(remoteSystemId)
            flowPrivate.value = newList

        }
    }

    /**
     * Remove system from flow, indicating it is no longer logged in
     */
    fun removeSystem(remoteSystemId: String) {
        synchronized(flowPrivateLock) {

            val newList = flowPrivate.value.toMutableSet()
            newList.remove(remoteSystemId)
            flowPrivate.value = newList

        }
    }

    fun removeAll() {
        synchronized(flowPrivateLock) {

            flowPrivate.value = LinkedHashSet()

        }
    }

    private fun initializeAsync() {
        // Loading runs in the background without waiting, so the set may start empty.
        CoroutineScope(Dispatchers.IO).launch {

            // Add the stored systems that have remote access and credentials
            val systems = getLoggedInRemoteSystems()
            // Systems with no remote system id are dropped.
            val remoteSystemIds = systems
                .mapNotNull { it.remoteSystemId }
                .toSet()

            synchronized(flowPrivateLock) {
                // Stored ids are merged in, so ids added before loading finishes are kept.
                val newList = flowPrivate.value.toMutableSet()
                newList.addAll(remoteSystemIds)
                flowPrivate.value = newList
            }
        }
    }

    companion object {

        private suspend fun getLoggedInRemoteSystems(): List<SystemInfo> {
            return withContext(Dispatchers.IO) {
                val systemInfoDao = AcsRoomDatabase.getInstance().systemInfoDao()
                val flow = systemInfoDao.getAll()
                // Only the first emission is taken, giving a one-off snapshot of the stored
                // systems.
                val systems = flow.first().toSystemInfos()
                systems.filter { it.hasRemoteAccess() && it.hasCredentials() }
            }
        }

        /** Lazily created singleton, which starts loading the logged in systems on creation */
        val instance: IsLoggedInRemoteSystem by lazy {
            IsLoggedInRemoteSystem().also { it.initializeAsync() }
        }
    }
}
