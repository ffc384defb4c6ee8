/*
 * Loads the native WebRTC library and builds the peer connection factories and one root EGL
 * context when an instance is created. createWebRtcConnection passes the plain factory (for a
 * Video connection the codec-equipped one), the caller's authenticator and configuration, the
 * signaling base URL and that root EGL context to WebRtcConnection. As a result, every connection
 * from one instance shares the same GL context, and every connection of one kind the same factory.
 */
package com.dortedex.webrtc

import android.content.Context

import com.dortedex.lib.log.AxisLog

import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory

class ConnectionFactory(
    context: Context,
    private val signalingBaseUrl: String
) {
    private val rootEglBase: EglBase
    private val liveConnectionFactory: PeerConnectionFactory
    private val peerConnectionFactory: PeerConnectionFactory

    init {
        AxisLog.d(TAG, "Creating ConnectionFactory")
        val options = PeerConnectionFactory.InitializationOptions.builder(context)
            .createInitializationOptions()
        // PeerConnectionFactory.initialize must run before any builder below creates a factory.
        PeerConnectionFactory.initialize(options)

        // The EGL context is created before the codec factories because they are built from its
        // eglBaseContext.
        rootEglBase = EglBase.create()
        val defaultVideoEncoderFactory: VideoEncoderFactory =
            DefaultVideoEncoderFactory(rootEglBase.eglBaseContext, true, true)
        val defaultVideoDecoderFactory: VideoDecoderFactory = DefaultVideoDecoderFactory(rootEglBase.eglBaseContext)
        liveConnectionFactory = PeerConnectionFactory.builder()
            .setVideoDecoderFactory(defaultVideoDecoderFactory)
            .setVideoEncoderFactory(defaultVideoEncoderFactory)
            .createPeerConnectionFactory()
        peerConnectionFactory = PeerConnectionFactory.builder()
            .createPeerConnectionFactory()
    }

    fun createWebRtcConnection(
        authenticator: Authenticator,
        config: Connection.Configuration
    ): Connection =
        WebRtcConnection(
            if (config.connectionType is Connection.ConnectionType.Video) liveConnectionFactory else peerConnectionFactory,
            authenticator,
            config,
            signalingBaseUrl,
            rootEglBase
        )

    companion object {
        const val TAG = "WebRTC - ConnectionFactory"
    }
}
