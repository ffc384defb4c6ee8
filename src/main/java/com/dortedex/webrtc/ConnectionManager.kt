/*
 * Lifecycle contract: initialize supplies the credentials, signaling URL and context, connect
 * opens connections with logging off by default, and cleanUp tears down.
 */
package com.dortedex.webrtc

import android.content.Context

interface ConnectionManager {
    fun initialize(authenticator: Authenticator, signalingBaseUrl: String, context: Context)

    fun connect(
        configuration: Connection.Configuration,
        isWebRtcLoggingEnabled: Boolean = false
    ): Connection

    fun cleanUp()
}
