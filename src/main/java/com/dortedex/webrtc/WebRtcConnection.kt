/*
 * Runs one WebRTC receive session: a coroutine started in init connects a Signaling client, and
 * its listener builds a PeerConnection when ICE servers arrive, answers the remote offer and
 * passes ICE candidates both ways. Peer connection events feed back into the class. Remote tracks
 * are published once each through replaying flows, and the first remote data channel marks the
 * session Connected. ICE or connection failures trigger reconnect(), or end the attempt in Error
 * when they come before that data channel; an ICE disconnect triggers reconnect() only after a
 * delay. State shared between WebRTC callback threads and coroutines is
 * guarded by three locks plus the volatile isClosing flag. close() sets isClosing first so later
 * callbacks stop, then tears everything down.
 */
package com.dortedex.webrtc

import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.signaling.Signaling
import com.dortedex.webrtc.signaling.SignalingListener
import com.dortedex.webrtc.telemetry.DataChannelCreationInfo
import com.dortedex.webrtc.telemetry.TelemetryHook
import com.dortedex.webrtc.telemetry.WebRtcTelemetryManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

/**
 * Connection implementation built on org.webrtc. The factory builds a new PeerConnection for each
 * set of ICE servers that signaling delivers. rootEglBase is only handed out through
 * getEglBaseContext.
 */
internal class WebRtcConnection(
    private val peerConnectionFactory: PeerConnectionFactory,
    authenticator: Authenticator,
    config: Connection.Configuration,
    signalingBaseUrl: String,
    private val rootEglBase: org.webrtc.EglBase? = null
) : Connection {
    // Synchronize access to peerConnection and isClosing using this lock
    internal val peerConnectionLock = Object()
    /**
     * Replaced on every onIceServers call. The previous instance is closed and disposed in a
     * coroutine, outside the lock.
     */
    internal var peerConnection: PeerConnection? = null

    /**
     * Volatile so that unlocked reads in callbacks and coroutines see the value set by close(). It
     * only ever changes from false to true.
     */
    @Volatile
    internal var isClosing = false

    private val telemetry: TelemetryHook = WebRtcTelemetryManager.instance
    /**
     * Closer for the most recent connect or reconnect trace, called with true when the first
     * remote data channel arrives. It starts as a no-op, so that call does nothing if no trace was
     * opened.
     */
    internal var onCloseTraceSignalingConnect: (Boolean) -> Unit = {}
    /**
     * Lets at most one reconnect coroutine run at a time. Set by compareAndSet in reconnect() and
     * cleared in its finally block.
     */
    private val isReconnecting = AtomicBoolean(false)
    /**
     * Lets only the first remote data channel of an attempt report Connected. Cleared by
     * resetAttemptState at the start of each attempt.
     */
    private val hasEmittedConnectedState = AtomicBoolean(false)
    /**
     * Set once the current attempt has its own peer connection, so a failure reported by the
     * previous attempt's connection does not end this one. Cleared by resetAttemptState.
     */
    private val hasAttemptPeerConnection = AtomicBoolean(false)
    private val iceDisconnectedReconnectLock = Object()

    /**
     * Pending delayed reconnect after an ICE disconnect, or null. Written only under
     * iceDisconnectedReconnectLock.
     */
    @Volatile
    private var iceDisconnectedReconnectJob: Job? = null

    /**
     * Starts as Connecting, and reconnect() returns early while the state is Connecting.
     * Reconnects therefore only start after an attempt has ended in Connected or Error.
     */
    internal val _state = MutableStateFlow<Connection.State>(Connection.State.Connecting)
    override val state = _state.asStateFlow()

    /**
     * Holds whether the session runs over a relay candidate. Replaced each time ICE reports
     * CONNECTED.
     */
    internal val _statistics = MutableStateFlow(
        ConnectionStatistics()
    )
    override val statistics = _statistics.asStateFlow()

    /**
     * replay = 1 so that a collector subscribing after the track arrived still receives the latest
     * video track.
     */
    internal val _videoTrack = MutableSharedFlow<VideoTrack>(replay = 1)
    val videoTrack = _videoTrack.asSharedFlow()

    /**
     * replay = 1 so that late collectors still receive the latest audio track.
     */
    internal val _audioTrack = MutableSharedFlow<AudioTrack>(replay = 1)
    val audioTrack = _audioTrack.asSharedFlow()

    private val _proxyAddress = MutableSharedFlow<String>(replay = 1)
    val proxyAddress = _proxyAddress.asSharedFlow()

    private val mediaTrackLock = Object()
    /**
     * IDs of tracks already published in the current attempt. onAddStream, onAddTrack and onTrack
     * can report the same track, and this set drops the repeats.
     */
    private val emittedMediaTrackIds = mutableSetOf<String>()

    /**
     * SupervisorJob keeps one failing child from cancelling the others, and Dispatchers.Default
     * moves work off WebRTC callback threads. The scope is cancelled at the end of close(), after
     * which reconnect() returns early.
     */
    private val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override val configuration: Connection.Configuration = config

    private var signaling: Signaling

    init {
        val organizationId = configuration.destination.organizationId
        val targetId = configuration.destination.targetId
        val protocolOptions = configuration.connectionType.options
        AxisLog.d(TAG, "init $authenticator, $organizationId, $targetId, $protocolOptions")
        // Each listener method reaches the peer connection only through peerConnectionLock or a
        // check of isClosing, so nothing is applied once close() has started.
        val signalingListener = object : SignalingListener {
            override fun onIceServers(signaling: Signaling, iceServers: List<PeerConnection.IceServer>) {
                // A null from the factory leaves the current peer connection in place.
                val newPeerConnection = createPeerConnection(signaling, iceServers) ?: return

                AxisLog.d(TAG, "New peerConnection created")

                // Thread-safe check of isClosing and swap of peerConnection
                val oldConnection = synchronized(peerConnectionLock) {
                    // isClosing is checked under the same lock that close() uses to set it. A
                    // connection created while close() runs is therefore disposed either here or
                    // by close's teardown, never left installed.
                    if (isClosing) {
                        AxisLog.w(TAG, "Connection is closing, disposing newly created PeerConnection")
                        newPeerConnection.close()
                        newPeerConnection.dispose()
                        return
                    }
                    val old = peerConnection
                    peerConnection = newPeerConnection
                    hasAttemptPeerConnection.set(true)
                    old
                }

                // The old connection is released in a coroutine, outside the lock, so closing it
                // neither blocks the signaling callback nor holds the lock.
                oldConnection?.let { connection ->
                    sessionScope.launch {
                        connection.close()
                        connection.dispose()
                    }
                }
            }

            override fun onRemoteSessionDescription(signaling: Signaling, sessionDescription: SessionDescription) {
                AxisLog.d(TAG, "onRemoteSessionDescription $sessionDescription")
                sessionScope.launch {
                    // The connection is read under the lock, and each later call on it checks under
                    // the lock that it is still current. If there is no connection or close() has
                    // started, the offer is dropped.
                    val connection = synchronized(peerConnectionLock) {
                        if (isClosing) null else peerConnection
                    } ?: return@launch

                    // Apply the remote offer, then answer it through signaling
                    withCurrentConnection(connection) { connection.setRemoteDescription(object : SdpObserver {
                        override fun onCreateSuccess(description: SessionDescription?) = Unit

                        override fun onSetSuccess() {
                            // The answer is created only after the remote offer has been applied,
                            // because the answer is built from it.
                            sessionScope.launch { withCurrentConnection(connection) { connection.createAnswer(object : SdpObserver {
                                override fun onCreateSuccess(answer: SessionDescription?) {
                                    if (answer == null) {
                                        return
                                    }
                                    // The same observer is passed to setLocalDescription, so its
                                    // onSetSuccess and onSetFailure report that step.
                                    val observer = this
                                    // sendAnswer is called from the session scope rather than on
                                    // the SDP callback thread.
                                    sessionScope.launch {
                                        withCurrentConnection(connection) {
                                            connection.setLocalDescription(observer, answer)
                                            signaling.sendLocalDescription(answer)
                                        }
                                    }
                                }

                                override fun onSetSuccess() = Unit

                                override fun onCreateFailure(error: String?) {
                                    AxisLog.e(TAG, "Failed to create answer: $error")
                                }

                                override fun onSetFailure(error: String?) {
                                    AxisLog.e(TAG, "Failed to set local description: $error")
                                }
                            }, MediaConstraints()) } }
                        }

                        override fun onCreateFailure(error: String?) = Unit

                        override fun onSetFailure(error: String?) {
                            AxisLog.e(TAG, "Failed to set remote description: $error")
                        }
                    }, sessionDescription) }
                }
            }

            // Every signaling error maps to an Undefined error state, and the error code survives
            // only in the exception message.
            override fun onError(signaling: Signaling, errorCode: String, errorDescription: String) {
                AxisLog.d(TAG, "SignalingListener.onError $errorCode: $errorDescription")
                sessionScope.launch {
                    _state.emit(
                        Connection.State.Error(Connection.StateError.Undefined, Exception("Signaling error $errorCode"))
                    )
                }
            }

            override fun onRemoteIceCandidate(signaling: Signaling, iceCandidate: IceCandidate) {
                // The lock is held across addIceCandidate, so close() cannot dispose the
                // connection during the call.
                synchronized(peerConnectionLock) {
                    val connection = peerConnection
                    // A candidate that arrives before onIceServers has built a connection is not
                    // queued. It puts the session into an Error state.
                    if (connection == null) {
                        AxisLog.e(TAG, "PeerConnection not initialized")
                        sessionScope.launch {
                            _state.emit(Connection.State.Error(Connection.StateError.Undefined, null))
                        }
                        return
                    }

                    if (isClosing) {
                        AxisLog.d(TAG, "PeerConnection already closing, ignoring ICE candidate")
                        return
                    }

                    connection.addIceCandidate(iceCandidate)
                }
            }
        }
        signaling = Signaling(authenticator, organizationId, targetId, protocolOptions, signalingListener, signalingBaseUrl)

        // Launch a coroutine to handle telemetry setup and signaling connection
        sessionScope.launch {
            // Defaults used when no trace is opened.
            var traceName = ""
            var onCloseTrace: (Boolean) -> Unit = {}

            // Try to open telemetry trace for connection flow
            try {
                // The callback hands back the trace name and its closer. The closer is also stored
                // in onCloseTraceSignalingConnect so that onDataChannel can later close it with
                // true.
                telemetry.openTrace("SignalingConnect") { name, onClose ->
                    traceName = name
                    onCloseTrace = onClose
                    onCloseTraceSignalingConnect = onClose
                }
            } catch (e: Exception) {
                AxisLog.w(TAG, "Failed to open connect trace, continuing without it", e)
                // Continue without telemetry - it's not critical to connection
            }

            try {
                // Attempt to connect
                resetAttemptState()
                _state.emit(Connection.State.Connecting)
                signaling.connect(traceName)
            } catch (e: Exception) {
                _state.emit(Connection.State.Error(Connection.StateError.Undefined, null))
                onCloseTrace(false)
            }
        }
    }

    /**
     * Builds a peer connection for the given ICE servers and ties its observer to this session.
     * Failures reconnect (before the first remote data channel they end the attempt in Error), an
     * ICE disconnect waits before reconnecting, and ICE CONNECTED reports
     * statistics. Local candidates go to signaling, remote tracks are published, and the first
     * remote data channel marks the session Connected. Returns null when the factory does.
     */
    fun createPeerConnection(
        signaling: Signaling,
        iceServers: List<PeerConnection.IceServer>
    ): PeerConnection? {
        val config = PeerConnection.RTCConfiguration(iceServers)
        // MAXBUNDLE makes all media share one transport, so a single ICE connection carries every
        // track.
        config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE

        return peerConnectionFactory.createPeerConnection(config, object : PeerConnection.Observer {
            override fun onConnectionChange(state: PeerConnection.PeerConnectionState) {
                AxisLog.d(TAG, "onConnectionChange $state")
                when (state) {
                    // Any pending delayed reconnect is cancelled before reconnecting now, so a
                    // single failure does not start two reconnects.
                    PeerConnection.PeerConnectionState.FAILED -> {
                        cancelIceDisconnectedReconnect()
                        if (!endAttemptOnFailure()) {
                            reconnect()
                        }
                    }
                    PeerConnection.PeerConnectionState.CONNECTED,
                    PeerConnection.PeerConnectionState.CONNECTING,
                    PeerConnection.PeerConnectionState.DISCONNECTED,
                    PeerConnection.PeerConnectionState.CLOSED,
                    PeerConnection.PeerConnectionState.NEW,
                    -> Unit
                }
            }

            override fun onSignalingChange(state: PeerConnection.SignalingState) {
                AxisLog.d(TAG, "onSignalingChange $state")
            }

            override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
                AxisLog.d(TAG, "onIceConnectionChange $state")
                when (state) {
                    // DISCONNECTED can recover on its own, so a reconnect happens only if it lasts
                    // ICE_DISCONNECTED_RECONNECT_DELAY_MS. CONNECTED, COMPLETED and FAILED all
                    // cancel the pending job.
                    PeerConnection.IceConnectionState.DISCONNECTED -> {
                        scheduleReconnectAfterIceDisconnected()
                    }
                    PeerConnection.IceConnectionState.FAILED -> {
                        cancelIceDisconnectedReconnect()
                        if (!endAttemptOnFailure()) {
                            reconnect()
                        }
                    }
                    PeerConnection.IceConnectionState.CONNECTED -> {
                        cancelIceDisconnectedReconnect()
                        // Not on this callback thread: it takes peerConnectionLock, whose holder
                        // may be waiting on this thread in a call on the connection.
                        sessionScope.launch { reportConnectionStatistics() }
                    }
                    PeerConnection.IceConnectionState.COMPLETED -> {
                        // ICE connectivity can recover after a transient disconnect.
                        cancelIceDisconnectedReconnect()
                    }
                    PeerConnection.IceConnectionState.CHECKING,
                    PeerConnection.IceConnectionState.CLOSED,
                    PeerConnection.IceConnectionState.NEW,
                    -> Unit
                }
            }

            override fun onIceConnectionReceivingChange(receiving: Boolean) {
                AxisLog.d(TAG, "onIceConnectionReceivingChange $receiving")
            }

            override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
                AxisLog.d(TAG, "onIceGatheringChange $state")
            }

            override fun onIceCandidate(candidate: IceCandidate) {
                AxisLog.d(TAG, "onIceCandidate mid=${candidate.sdpMid}, mLineIndex=${candidate.sdpMLineIndex}")
                // isClosing is checked when the coroutine runs, not when the callback fires. A
                // candidate queued just before close() is therefore dropped if the flag is set by
                // then.
                sessionScope.launch {
                    if (!isClosing) {
                        signaling.sendLocalIceCandidate(candidate)
                    }
                }
            }

            override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
                AxisLog.d(TAG, "onIceCandidatesRemoved count=${candidates.size}")
            }

            override fun onAddStream(stream: MediaStream) {
                AxisLog.d(TAG, "onAddStream $stream")
                emitMediaStreamTracks(stream)
            }

            override fun onRemoveStream(stream: MediaStream) {
                AxisLog.d(TAG, "onRemoveStream $stream")
            }

            // Remote data channels serve only as a readiness signal: each is closed and disposed
            // at once. The first one in an attempt switches the state to Connected and closes the
            // connect trace with success. Disposal comes before the isClosing check, so the
            // channel is released even while closing.
            override fun onDataChannel(dataChannel: org.webrtc.DataChannel) {
                AxisLog.d(TAG, "onDataChannel with label: ${dataChannel.label()}")
                try {
                    dataChannel.close()
                    dataChannel.dispose()
                } catch (e: Exception) {
                    AxisLog.w(TAG, "Failed to dispose remote readiness data channel", e)
                }
                if (isClosing) {
                    AxisLog.d(TAG, "Ignoring remote data channel because connection is closing")
                    return
                }
                // compareAndSet lets exactly one channel per attempt through, even when callbacks
                // race.
                if (!hasEmittedConnectedState.compareAndSet(false, true)) {
                    AxisLog.d(TAG, "Ignoring duplicate remote data channel readiness signal")
                    return
                }
                sessionScope.launch {
                    _state.emit(Connection.State.Connected)
                    onCloseTraceSignalingConnect(true)
                }
            }

            override fun onRenegotiationNeeded() {
                AxisLog.d(TAG, "onRenegotiationNeeded")
            }

            override fun onAddTrack(receiver: RtpReceiver, mediaStreams: Array<out MediaStream>) {
                AxisLog.d(TAG, "onAddTrack $receiver $mediaStreams")
                // onAddTrack and onTrack can both report the same receiver track. emitMediaTrack
                // drops the second one by its ID.
                emitMediaTrack(receiver.track())
            }

            override fun onRemoveTrack(receiver: RtpReceiver) {
                AxisLog.d(TAG, "onRemoveTrack $receiver")
            }

            override fun onTrack(transceiver: RtpTransceiver) {
                AxisLog.d(TAG, "onTrack $transceiver")
                emitMediaTrack(transceiver.receiver.track())
            }
        })
    }

    /**
     * Null when no root EglBase was supplied.
     */
    fun getEglBaseContext() = rootEglBase?.eglBaseContext

    /**
     * Called before Connecting is emitted for each attempt, so the Connected signal and the tracks
     * of a new attempt are not mistaken for repeats from the previous one.
     */
    private fun resetAttemptState() {
        hasEmittedConnectedState.set(false)
        hasAttemptPeerConnection.set(false)
        synchronized(mediaTrackLock) {
            emittedMediaTrackIds.clear()
        }
    }

    /**
     * Ends the attempt in Error when its own peer connection fails before the first remote data
     * channel, since reconnect() returns early while the state is Connecting. Returns false for a
     * connected attempt and for a failure of the previous attempt's connection; both go on to
     * reconnect().
     */
    private fun endAttemptOnFailure(): Boolean {
        if (!hasAttemptPeerConnection.get() || hasEmittedConnectedState.get()) {
            return false
        }
        if (_state.compareAndSet(Connection.State.Connecting, Connection.State.Error(Connection.StateError.Disconnected, null))) {
            onCloseTraceSignalingConnect(false)
        }
        return true
    }

    private fun withCurrentConnection(connection: PeerConnection, block: () -> Unit) {
        synchronized(peerConnectionLock) {
            if (!isClosing && peerConnection === connection) {
                block()
            }
        }
    }

    private fun emitMediaStreamTracks(stream: MediaStream) {
        stream.videoTracks.forEach(::emitMediaTrack)
        stream.audioTracks.forEach(::emitMediaTrack)
    }

    /**
     * Publishes a remote track at most once per attempt, skipping null tracks and any track that
     * arrives during closing. Set.add returns false for an ID already present, so a track first
     * seen through onTrack and again through onAddTrack is emitted once. A track that is neither
     * video nor audio is recorded in the set but never emitted.
     */
    private fun emitMediaTrack(track: org.webrtc.MediaStreamTrack?) {
        val mediaTrack = track ?: return
        if (isClosing) {
            return
        }

        val trackId = mediaTrack.id()
        val shouldEmit = synchronized(mediaTrackLock) {
            emittedMediaTrackIds.add(trackId)
        }
        if (!shouldEmit) {
            AxisLog.v(TAG, "Ignoring duplicate media track: $trackId")
            return
        }

        // WebRTC callbacks are not suspending APIs, so hand SharedFlow suspension
        // back to the session scope.
        sessionScope.launch {
            when (mediaTrack) {
                is VideoTrack -> _videoTrack.emit(mediaTrack)
                is AudioTrack -> _audioTrack.emit(mediaTrack)
            }
        }
    }

    /**
     * Creates an outgoing data channel on the current peer connection and wraps it in
     * AxisDataChannel with the caller's channelId, logging every outcome to telemetry. Returns
     * null if no connection exists yet, close() has started, or the library returns no channel. It
     * runs under peerConnectionLock, so close's teardown cannot dispose the connection during the
     * call.
     */
    override fun createDataChannel(
        config: DataChannel.Configuration,
        channelId: String
    ): DataChannel? {
        synchronized(peerConnectionLock) {
            val connection = peerConnection;
            if (connection == null || isClosing) {
                AxisLog.w(TAG, "PeerConnection not initialized or already closing, cannot create data channel")
                WebRtcTelemetryManager.instance.logDataChannelCreationInfo(
                    DataChannelCreationInfo(
                        isSuccess = false,
                        errorReason = "PeerConnection not initialized or already closing"
                    )
                );
                return null;
            }

            val init = org.webrtc.DataChannel.Init();
            // Only the protocol is copied into Init. The label goes directly to createDataChannel,
            // and the other Init fields keep the library defaults.
            init.protocol = config.protocol;
            val newDataChannel = connection.createDataChannel(config.label, init)
            if (newDataChannel != null) {
                WebRtcTelemetryManager.instance.logDataChannelCreationInfo(DataChannelCreationInfo(true));
                return AxisDataChannel(config, newDataChannel, channelId);
            }

            WebRtcTelemetryManager.instance.logDataChannelCreationInfo(
                DataChannelCreationInfo(
                    isSuccess = false,
                    errorReason = "Data channel was null"
                )
            );
            return null;
        }
    }

    /**
     * Marks the connection as closing synchronously, so callbacks and reconnect() stop at once,
     * and then tears down in a coroutine.
     */
    override fun close() {
        synchronized(peerConnectionLock) {
            isClosing = true
        }
        // This runs after isClosing is set, so a delayed reconnect that has already fired still
        // finds the flag set in reconnect().
        cancelIceDisconnectedReconnect()

        // Signaling is disconnected first so no further offers or candidates arrive. Cancelling
        // the scope comes last because it also cancels this coroutine.
        sessionScope.launch {
            // Close signaling connection first to stop any new messages
            signaling.disconnect()

            // Thread-safe disposal of peerConnection
            synchronized(peerConnectionLock) {
                // Disposal happens under the lock. onRemoteIceCandidate, createDataChannel and
                // reportConnectionStatistics take the same lock and already see isClosing set.
                peerConnection?.let { connection ->
                    connection.close()
                    connection.dispose()
                }
            }

            // Cancel the session scope to clean up all running coroutines
            sessionScope.cancel()
        }
    }

    /**
     * Starts a new signaling connect unless the connection is closing, the scope is cancelled, an
     * attempt is still Connecting, or another reconnect holds isReconnecting. Called on peer
     * connection or ICE failure of a connected attempt, by the delayed ICE-disconnect job, and by
     * users of Connection.
     */
    override fun reconnect() {
        if (isClosing || !sessionScope.isActive) {
            // If the connection is closing or closed, don't attempt to reconnect
            return
        }

        if (_state.value is Connection.State.Connecting) {
            /*
             * Don't attempt to reconnect if we're already in the process of connecting
             */
            return
        }

        if (!isReconnecting.compareAndSet(false, true)) {
            // Another reconnect is already in progress
            return
        }

        sessionScope.launch {
            try {
                var traceName = ""
                var onCloseTrace: (Boolean) -> Unit = {}

                // Try to open telemetry trace for reconnection flow
                try {
                    telemetry.openTrace("SignalingReconnect") { name, onClose ->
                        traceName = name
                        onCloseTrace = onClose
                        onCloseTraceSignalingConnect = onClose
                    }
                } catch (e: Exception) {
                    AxisLog.w(TAG, "Failed to open reconnect trace, continuing without it", e)
                    // Continue without telemetry - it's not critical to reconnection
                }

                // Re-check state after opening the telemetry trace
                if (isClosing || _state.value is Connection.State.Connecting) {
                    // The state is checked again because close() or another attempt may have
                    // changed it while the trace was opened. An abandoned attempt closes its trace
                    // as failed.
                    onCloseTrace(false)
                    return@launch
                }

                try {
                    // The flags are reset before Connecting is emitted, matching the order used in
                    // init.
                    resetAttemptState()
                    _state.emit(Connection.State.Connecting)
                    AxisLog.d(TAG, "Reconnecting")
                    signaling.connect(traceName)
                } catch (e: CancellationException) {
                    // Cancellation, for example from close() cancelling the scope, is rethrown so
                    // the coroutine ends as cancelled instead of emitting an Error.
                    AxisLog.d(TAG, "Reconnect was cancelled", e)
                    onCloseTrace(false)
                    throw e
                } catch (e: Exception) {
                    AxisLog.e(TAG, "Failed to reconnect", e)
                    _state.emit(Connection.State.Error(Connection.StateError.Undefined, e))
                    onCloseTrace(false)
                }
            } finally {
                // Cleared in finally, so every exit, including cancellation, allows the next
                // reconnect.
                isReconnecting.set(false)
            }
        }

    }

    /**
     * Starts at most one delayed reconnect; a repeated DISCONNECTED report does nothing while a
     * job is active. For example, DISCONNECTED at 0 ms schedules reconnect() at 2000 ms, and
     * CONNECTED at 1500 ms cancels it, so no reconnect happens.
     */
    private fun scheduleReconnectAfterIceDisconnected() {
        if (isClosing) {
            return
        }

        synchronized(iceDisconnectedReconnectLock) {
            if (iceDisconnectedReconnectJob?.isActive == true) {
                return
            }

            val reconnectJob = sessionScope.launch {
                delay(ICE_DISCONNECTED_RECONNECT_DELAY_MS)
                reconnect()
            }
            iceDisconnectedReconnectJob = reconnectJob
            // The field is cleared only if it still refers to this job, so an older job finishing
            // cannot erase a newer one.
            reconnectJob.invokeOnCompletion {
                synchronized(iceDisconnectedReconnectLock) {
                    if (iceDisconnectedReconnectJob === reconnectJob) {
                        iceDisconnectedReconnectJob = null
                    }
                }
            }
        }
    }

    /**
     * Cancelling is harmless when no job is pending. After this call a new DISCONNECTED report can
     * schedule a fresh job.
     */
    private fun cancelIceDisconnectedReconnect() {
        synchronized(iceDisconnectedReconnectLock) {
            iceDisconnectedReconnectJob?.cancel()
            iceDisconnectedReconnectJob = null
        }
    }

    /**
     * Requests stats once per ICE CONNECTED and publishes whether any local candidate has type
     * relay, which means media goes through a TURN server. Connection and flag are checked under
     * the lock, but the result is emitted from the scope.
     */
    private fun reportConnectionStatistics() {
        synchronized(peerConnectionLock) {
            val connection = peerConnection
            if (connection == null || isClosing) {
                return
            }

            connection.getStats { report ->
                sessionScope.launch {
                    // For example, local-candidate entries of type host and relay give relayed =
                    // true, while only host and srflx give false.
                    val relayed = report.statsMap.values.any { stats ->
                        stats.type == "local-candidate" && stats.members["candidateType"] == "relay"
                    }
                    _statistics.emit(ConnectionStatistics(relayed))
                }
            }
        }
    }

    companion object {
        /**
         * How long ICE may stay DISCONNECTED before the scheduled job calls reconnect().
         */
        private const val ICE_DISCONNECTED_RECONNECT_DELAY_MS = 2_000L
        const val TAG = "WebRTC - WebRtcConnection"
    }
}
