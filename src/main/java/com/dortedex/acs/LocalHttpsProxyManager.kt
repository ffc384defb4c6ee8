/*
 * Keeps one process-wide LocalHttpsProxy that runs only while the app is in the foreground.
 * Building the singleton launches a collector on IsInBackground.value. That collector calls stop
 * on true and startIfNeeded on false. Both calls hold proxyLock, so the proxy and the coroutine
 * scope running it are created and torn down together.
 */
package com.dortedex.acs

import com.dortedex.lib.log.AxisLog
import com.dortedex.localacsproproxy.LocalHttpsProxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class LocalHttpsProxyManager private constructor() {
    companion object {
        /**
         * A single lock guards both the proxy field and its scope field.
         */
        private val proxyLock = Any()

        @get:JvmName("lazyInstance")
        private val instance: LocalHttpsProxyManager by lazy { LocalHttpsProxyManager() }

        fun getInstance(): LocalHttpsProxyManager = instance
    }

    private var localHttpsProxyManagerScope: CoroutineScope? = null
    private var localHttpsProxy: LocalHttpsProxy? = null

    private val authenticator = AcsLocalAuthenticator()

    private val backgroundObserverScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        backgroundObserverScope.launch {
            IsInBackground.value.collect(BackgroundObserver(this@LocalHttpsProxyManager))
        }
    }

    fun startIfNeeded() {
        synchronized(proxyLock) {
            // A non-null proxy means one is already running, so repeated calls start nothing new.
            if (localHttpsProxy == null) {
                AxisLog.v("Starting Local Https proxy")
                val proxy = createProxy()
                localHttpsProxy = proxy
                val scope = localHttpsProxyManagerScope
                    ?: CoroutineScope(SupervisorJob() + Dispatchers.IO).also { localHttpsProxyManagerScope = it }
                scope.launch { proxy.start() }
            } else {
                AxisLog.v("Local Https proxy already exists")
            }
        }
    }

    fun stop() {
        synchronized(proxyLock) {
            localHttpsProxy?.stop()
            localHttpsProxy = null
            localHttpsProxyManagerScope?.cancel()
            localHttpsProxyManagerScope = null
        }
        AxisLog.v("Local Https proxy stopped")
    }

    private fun createProxy(): LocalHttpsProxy {
        val proxy = LocalHttpsProxy(authenticator)
        AxisLog.d("Created LocalHttpsProxy")
        return proxy
    }
}
