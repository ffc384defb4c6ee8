/*
 * Keeps one shared WebRTC proxy running while the app is signed in and at least one caller has
 * registered an id. Callers register an id with startUsing and release it with stopUsing. The
 * first registration creates and starts the proxy, and releasing the last id only closes its
 * connections while the proxy object stays. Observers started at construction register and release
 * a fixed foreground id as the app moves between foreground and background, and signing out tears
 * everything down through stop. Every state change goes through one shared lock, and relay-usage
 * values from the current proxy are re-emitted on isRelayUsed.
 */
package com.dortedex.acs

import com.dortedex.acs.application.BaseApplication
import com.dortedex.acs.application.IsSignedIn
import com.dortedex.acs.navigation.more.debug.DebugPrefsHelper
import com.dortedex.acsproproxy.WebRtcProxy
import com.dortedex.auth.AxisAuthenticator
import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.Authenticator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Singleton for managing a WebRTC proxy.
 */
class WebRtcProxyManager private constructor() {
    companion object {
        private const val TAG = "WebRTC - WebRtcProxyManager"
        private const val SIGNALING_URL_PROD = "wss://signaling.prod.example"
        private const val SIGNALING_URL_STAGE = "wss://signaling.stage.example"
        private const val FOREGROUND_PROXY_USER = "ForegroundUser"
        /**
         * Guards proxyUsers, webRtcProxy and the scope. JVM monitors are reentrant, so startUsing
         * and stopUsing can call startIfNeeded and closeConnections while they already hold this
         * lock.
         */
        private val proxyLock = Any()

        /**
         * lazy is synchronized by default, so concurrent first accesses still build one manager
         * and run init only once.
         */
        val instance: WebRtcProxyManager by lazy { WebRtcProxyManager() }
    }

    /**
     * Because this is a set, registering the same id twice counts once, and a single stopUsing
     * call releases it.
     */
    private val proxyUsers = mutableSetOf<String>()
    private val authenticator = object : Authenticator {
        override val accessToken: String
            // Blocks the calling thread until the token call returns. A null token or any
            // exception becomes an empty string instead of propagating into the proxy.
            get() = runBlocking(Dispatchers.IO) {
                try {
                    AxisAuthenticator.instance.getAccessToken() ?: ""
                } catch (e: Exception) {
                    AxisLog.e(TAG, "Failed to get access token: ${e.message}")
                    ""
                }
            }
    }
    private var webRtcProxy: WebRtcProxy? = null
    private var webRtcProxyManagerScope: CoroutineScope? = null
    /**
     * With the default of no replay and no buffer, values emitted while nobody collects are
     * dropped, and emit waits for slow collectors.
     */
    private val _isRelayUsed = MutableSharedFlow<Boolean>()
    val isRelayUsed: SharedFlow<Boolean> = _isRelayUsed.asSharedFlow()

    init {
        // Set up in-app background observer
        CoroutineScope(Dispatchers.IO).launch {
            // Going to the background releases the foreground id and coming back registers it
            // again. The proxy's connections therefore close while the app is hidden unless
            // another id still holds them.
            IsInBackground.value.collect {
                if (it) {
                    stopUsing(FOREGROUND_PROXY_USER)
                } else {
                    startUsing(FOREGROUND_PROXY_USER)
                }
            }
        }
        // Set up sign in observer
        CoroutineScope(Dispatchers.IO).launch {
            // Signing in registers the foreground id. Signing out calls stop, which drops every
            // registered id, not just this one.
            IsSignedIn.flowV2.collect {
                if (it) {
                    startUsing(FOREGROUND_PROXY_USER)
                } else {
                    stop()
                }
            }
        }
    }

    /**
     * Ensure the "user" who has requested access to the proxy is added to list.
     * This instance will have to be removed again when access to the proxy is no longer needed.
     *
     * @param id A unique identifier for the user.
     * @see WebRtcProxyManager.stopUsing
     */
    fun startUsing(id: String) {
        // While signed out, registration is ignored entirely, so an id passed here at that time is
        // not remembered after a later sign-in.
        if (IsSignedIn.flowV2.value) {
            synchronized(proxyLock) {
                proxyUsers.add(id)
                AxisLog.v(TAG, "Adding user: $id, count: ${proxyUsers.size}, users: $proxyUsers")
                startIfNeeded()
            }
        }
    }

    /**
     * Remove the "user" who has no longer access to the proxy.
     * This should only be used if the proxy has also been used with the same id at one point
     *
     * @param id A unique identifier for the user.
     * @see WebRtcProxyManager.startUsing
     */
    fun stopUsing(id: String) {
        if (IsSignedIn.flowV2.value) {
            synchronized(proxyLock) {
                proxyUsers.remove(id)
                AxisLog.v(TAG, "Removing user: $id, count: ${proxyUsers.size}${if (proxyUsers.isNotEmpty()) ", users: $proxyUsers" else ""}")
                // Only the connections are closed. The proxy and its scope survive, so a later
                // startUsing finds webRtcProxy non-null and does not recreate it.
                if (proxyUsers.isEmpty()) {
                    closeConnections()
                }
            }
        }
    }

    /**
     * This function will check if proxy is already running or not. If not, a new instance of the
     * proxy will be created and started.
     */
    fun startIfNeeded() {
        synchronized(proxyLock) {
            // Create and start a new WebRTC proxy if one does not exist
            if (webRtcProxy == null) {
                webRtcProxy = createProxy().also { localProxy ->
                    webRtcProxyManagerScope = webRtcProxyManagerScope ?: CoroutineScope(Dispatchers.IO)
                    // Starting the proxy and forwarding relay updates run as separate coroutines,
                    // so neither waits for the other.
                    webRtcProxyManagerScope?.launch {
                        localProxy.start()
                    }
                    webRtcProxyManagerScope?.launch {
                        localProxy.isRelayUsed.collect { isRelayUsed ->
                            _isRelayUsed.emit(isRelayUsed)
                        }
                    }
                }
            } else {
                AxisLog.v(TAG, "WebRTC proxy already exists")
            }
        }
    }

    /**
     * Stop the proxy
     */
    internal fun stop() {
        synchronized(proxyLock) {
            // The proxy reference and the scope are cleared together, which also cancels relay
            // forwarding, so the next startIfNeeded builds a completely new proxy. Clearing
            // proxyUsers means every id must register again.
            webRtcProxy?.stop()
            webRtcProxy = null
            webRtcProxyManagerScope?.cancel()
            webRtcProxyManagerScope = null
            proxyUsers.clear()
        }
        AxisLog.v(TAG, "WebRTC proxy stopped")
    }

    private fun closeConnections() {
        synchronized(proxyLock) {
            webRtcProxy?.closeConnections()
        }
    }

    /**
     * Create and configure a new WebRtcProxy instance
     *
     * @return Configured WebRtcProxy instance
     */
    private fun createProxy(): WebRtcProxy {
        val webRtcProxy = WebRtcProxy(
            authenticator,
            if (DebugPrefsHelper.isSraV2StageUsed()) SIGNALING_URL_STAGE else SIGNALING_URL_PROD,
            BaseApplication.context
        )
        AxisLog.d(TAG, "Created WebRTC proxy")
        return webRtcProxy
    }
}
