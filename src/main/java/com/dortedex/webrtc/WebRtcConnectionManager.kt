/*
 * Keeps at most one connection per destination target id and creates new ones through a
 * ConnectionFactory built in initialize. initialize must run before connect, or connect throws
 * IllegalStateException. connect returns the cached connection for a target unless that connection
 * is in an Error state, in which case it is replaced with a new one. cleanUp closes every cached
 * connection and empties the cache.
 */
package com.dortedex.webrtc

import android.content.Context
import com.dortedex.lib.log.AxisLog
import org.webrtc.Logging

class WebRtcConnectionManager : ConnectionManager {
    companion object {
        private const val TAG = "WebRTC - WebRtcConnectionManager"
    }

    private var authenticator: Authenticator? = null
    private var signalingBaseUrl: String? = null
    private var context: Context? = null
    /**
     * Keyed by configuration.destination.targetId.
     */
    private val connections = HashMap<String, Connection>()
    private lateinit var connectionFactory: ConnectionFactory
    /**
     * Makes the lookup and the insert in connect one step, so two concurrent calls for the same
     * target get the same instance.
     */
    private val connectionCreatorLock = Any()

    override fun initialize(
      authenticator: Authenticator,
      signalingBaseUrl: String,
      context: Context
    ) {
        this.authenticator = authenticator
        this.signalingBaseUrl = signalingBaseUrl
        this.context = context
        this.connectionFactory = ConnectionFactory(context, signalingBaseUrl)
    }

    override fun connect(
        configuration: Connection.Configuration,
        isWebRtcLoggingEnabled: Boolean
    ): Connection {
        synchronized(connectionCreatorLock) {
            // initialize sets these three fields together with connectionFactory, so if they are
            // non-null the factory is ready too.
            if (authenticator == null || signalingBaseUrl == null || context == null) {
                throw IllegalStateException("ConnectionManager not initialized")
            }

            val targetId = configuration.destination.targetId
            if (isWebRtcLoggingEnabled) {
                // Logging is only ever turned on here. Passing false leaves any earlier setting of
                // the WebRTC library unchanged.
                Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO)
            }

            var connection = connections[targetId]

            // Invalidate old connection that is in error state, as it is no longer suitable to use.
            if (connection?.state?.value is Connection.State.Error) {
                AxisLog.i(
                    TAG,
                    "Invalidating connection in Error state for target $targetId"
                )
                connections.remove(targetId)
                connection = null
            }

            if (connection == null) {

                AxisLog.d(TAG, "Creating new connection for target $targetId")
                val connectionCreationStartTime = System.currentTimeMillis()

                connection = connectionFactory.createWebRtcConnection(
                    authenticator!!,
                    configuration
                )

                val connectionCreationEndTime = System.currentTimeMillis()
                AxisLog.d(
                    TAG,
                    "Created connection for target $targetId in ${connectionCreationEndTime - connectionCreationStartTime} ms"
                )

                connections[targetId] = connection
            }
            // When a usable cached connection exists, the configuration passed to this call is
            // ignored, because configuration is only read when a connection is created.
            return connection
        }
    }

    override fun cleanUp() {
        // After the close loop the map is cleared, so the next connect creates a new connection
        // for every target.
        synchronized(connectionCreatorLock) {
            for (connection in connections.values) {
                connection.close()
            }
            connections.clear()
        }
    }
}
