/*
 * Opens a WebSocket to a signaling server and exchanges JSON messages that set up a WebRTC
 * session. connect() stores the umbrella traceparent and a fresh session id, then opens the
 * socket; when it opens, an InitSession request is sent. Incoming text is parsed by the Moshi
 * adapter and dispatched in handleMessage, which turns server data into WebRTC types (ICE servers,
 * remote SDP, remote candidates) and hands them to SignalingListener. Outgoing candidates and
 * descriptions go through send() wrapped in telemetry. connect() must run before any send or
 * receive, because sessionId and traceparent are lateinit and read on both paths.
 */
package com.dortedex.webrtc.signaling

import com.dortedex.lib.log.AxisLog
import com.dortedex.webrtc.Authenticator
import com.dortedex.webrtc.Connection
import com.dortedex.webrtc.signaling.messages.ErrorMessage
import com.dortedex.webrtc.signaling.messages.InitSessionMessage
import com.dortedex.webrtc.signaling.messages.Message
import com.dortedex.webrtc.signaling.messages.MessageJsonAdapterFactory
import com.dortedex.webrtc.signaling.messages.SignalingMessageAddIceCandidateRequest
import com.dortedex.webrtc.signaling.messages.SignalingMessageEvent
import com.dortedex.webrtc.signaling.messages.SignalingMessageInitSessionResponse
import com.dortedex.webrtc.signaling.messages.SignalingMessageSetSDPAnswerRequest
import com.dortedex.webrtc.signaling.messages.SignalingMessageSetSDPOfferRequest
import com.dortedex.webrtc.telemetry.TelemetryHook
import com.dortedex.webrtc.telemetry.WebRtcTelemetryManager
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * One instance serves one signaling session at a time; a later connect() replaces sessionId,
 * traceparent and the socket reference.
 */
class Signaling(
    private val authenticator: Authenticator,
    private val organizationId: String,
    private val targetId: String,
    private val options: Connection.Options,
    internal val listener: SignalingListener,
    private val baseUrl: String
) {

    companion object {
        private const val TAG = "WebRTC - Signaling"
        private const val NORMAL_CLOSURE = 1000
        /**
         * Matches the W3C traceparent text form "00-" + 32 hex + "-" + 16 hex + "-" + 2 hex, which
         * is 55 characters.
         */
        private const val TRACEPARENT_LENGTH = 55

        /**
         * Recovers a traceparent from raw text that could not be parsed, for telemetry. It takes
         * everything after the first "traceparent": key, strips all double quotes and keeps 55
         * characters. For {"traceparent":"00-…-01","x":1}, the quoted value becomes its first 55
         * characters. With no key present, substringAfter returns "", so the result is empty. With
         * a value shorter than 55, text after it leaks in, such as ,x:1}.
         */
        internal fun findTraceparent(rawMessage: String): String {
            val traceparent = rawMessage.substringAfter("\"traceparent\":", "")
                .replace("\"", "").take(TRACEPARENT_LENGTH)
            AxisLog.d("Found traceparent: '$traceparent'")
            return traceparent
        }
    }

    /**
     * Read and write timeouts of 60 s apply to the socket.
     */
    private val client = OkHttpClient.Builder()
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    /**
     * Null until connect() runs; send() and disconnect() check it rather than fail.
     */
    private var webSocket: WebSocket? = null
    private val moshi = Moshi.Builder()
        .add(MessageJsonAdapterFactory())
        .build()
    /**
     * Used both to parse incoming frames and to serialize outgoing ones, so
     * MessageJsonAdapterFactory must handle every concrete Message subtype in both directions.
     */
    internal val jsonAdapter: JsonAdapter<Message> = moshi.adapter(Message::class.java)
    /**
     * Set in connect(); read by every outgoing message and every handler log or trace. Reading
     * either one before connect() throws UninitializedPropertyAccessException.
     */
    private lateinit var sessionId: String
    private lateinit var traceparent: String
    internal val telemetry: TelemetryHook = WebRtcTelemetryManager.instance

    init {
        AxisLog.d(TAG, "init")
    }

    /**
     * Runs on Dispatchers.IO and returns once the socket is requested; it does not wait for it to
     * open. The socket callbacks run later on OkHttp's own threads, not on the caller's coroutine.
     */
    suspend fun connect(traceparent: String) {
        withContext(Dispatchers.IO) {
            AxisLog.d(TAG, "connect")

            // Must be assigned before newWebSocket, since onOpen calls sendInitSession(), which
            // reads it.
            this@Signaling.traceparent = traceparent
            // A new random session id per connect, carried in InitSession and all later requests.
            sessionId = UUID.randomUUID().toString()

            val fullUrl = baseUrl + "/client"
            // The bearer token goes in the query string with its space already percent-encoded as
            // %20.
            val encodedToken = "Bearer%20${authenticator.accessToken}"
            val wsUrl = "$fullUrl?authorization=$encodedToken"

            val request = Request.Builder()
                .url(wsUrl)
                .build()

            // newWebSocket returns at once; onOpen, onMessage and onFailure fire asynchronously
            // afterwards.
            webSocket = client.newWebSocket(request, object : WebSocketListener() {

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    sendInitSession()
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Only the redacted copy is logged; parsing below uses the original text.
                    val redactedText = SignalingMessageRedactor.redact(text)
                    AxisLog.v(TAG, "${this@Signaling} <- $redactedText")

                    // A parse that throws IOException reports ON_MESSAGE_ERROR to the listener and
                    // traces the traceparent scraped from the raw text, because no parsed message
                    // exists to supply it.
                    val message = try {
                        jsonAdapter.fromJson(text)
                    } catch (e: IOException) {
                        AxisLog.w(TAG, "Error parsing JSON when handling message, $e")
                        listener.onError(this@Signaling, SignalingListener.ErrorCode.ON_MESSAGE_ERROR.code, "Unexpected error")
                        telemetry.traceSignalingParseFailed(
                            "${e.javaClass.simpleName}: ${e.message}",
                            findTraceparent(text),
                        )
                        return
                    }

                    // Any exception inside handleMessage, including one thrown by a listener
                    // callback, is caught here and reported as ON_MESSAGE_ERROR. It does not
                    // escape into OkHttp's reader thread.
                    if (message != null) {
                        try {
                            handleMessage(message = message)
                        } catch (e: Exception) {
                            AxisLog.w(TAG, "Unexpected error when handling message, $e")
                            listener.onError(this@Signaling, SignalingListener.ErrorCode.ON_MESSAGE_ERROR.code, "Unexpected error")
                            telemetry.traceSignalingException(
                                messageName = message.javaClass.simpleName,
                                exceptionMessage = "${e.javaClass.simpleName}: ${e.message}",
                                traceparent = traceparent,
                            )
                        }
                    } else {
                        AxisLog.w(TAG, "JSON parsing returned null when handling message")
                        listener.onError(this@Signaling, SignalingListener.ErrorCode.ON_MESSAGE_ERROR.code, "Unexpected error")
                        telemetry.traceSignalingParseFailed("Parsing returned null", findTraceparent(text))
                    }


                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    AxisLog.d(TAG, "WebSocket.onClosing $code: $reason")
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    AxisLog.d(TAG, "WebSocket.onClosed $code: $reason")
                }

                // A transport failure reports ON_FAILURE_ERROR; onClosing and onClosed above only
                // log.
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    AxisLog.w(TAG, "WebSocket.onFailure $t: $response")
                    this@Signaling.listener.onError(this@Signaling, SignalingListener.ErrorCode.ON_FAILURE_ERROR.code, "Unexpected error")
                    telemetry.traceSignalingSocketFailure(
                        exceptionMessage = "${t.javaClass.simpleName}: ${t.message}",
                        traceparent = traceparent,
                    )
                }
            })
        }
    }

    /**
     * Dispatches on the concrete message type. Every branch except ErrorMessage records telemetry
     * under the umbrella traceparent stored by connect(), not the message's own traceparent, which
     * is only logged.
     */
    internal fun handleMessage(message: Message) {
        // Order matters: SignalingMessageSetSDPOfferRequest becomes SetSDPOfferRequest and
        // InitSessionMessage becomes InitSession. Stripping "Message" first would leave
        // "Signaling" in front.
        val messageName = message::class.java.simpleName
            .replace("SignalingMessage", "")
            .replace("Message", "")

        AxisLog.d(TAG, "got $messageName with traceparent: ${message.traceparent}, umbrella traceparent: $traceparent")

        when (message) {
            is ErrorMessage -> {
                AxisLog.d(TAG, "Error occurred: $message")
                listener.onError(this, message.code, message.reason)
                telemetry.traceSignalingError(messageName, message.code, message.reason, traceparent)
            }

            is InitSessionMessage -> {
                telemetry.traceSignalingReceived(messageName, traceparent)

                // STUN entries come first, then TURN entries. With one STUN and two TURN servers
                // the listener gets three servers in that order. A null list adds nothing.
                val iceServers = mutableListOf<PeerConnection.IceServer>()

                iceServers.addAll(
                    message.stunServers?.map { stunServer ->
                        PeerConnection.IceServer.builder(stunServer.urls)
                            .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                            .createIceServer()
                    } ?: emptyList()
                )

                iceServers.addAll(
                    message.turnServers?.map { turnServer ->
                        PeerConnection.IceServer.builder(turnServer.urls)
                            .setUsername(turnServer.username)
                            .setPassword(turnServer.password)
                            .setTlsCertPolicy(PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE)
                            .createIceServer()
                    } ?: emptyList()
                )

                listener.onIceServers(this, iceServers)
            }
            is SignalingMessageSetSDPOfferRequest -> {
                telemetry.traceSignalingReceived(messageName, traceparent)

                // Only the literal "offer" maps to OFFER; any other type string, including an
                // unknown one, becomes ANSWER.
                val remoteDescription = SessionDescription(
                    if (message.data.params.type == "offer")
                        SessionDescription.Type.OFFER
                    else SessionDescription.Type.ANSWER,
                    message.data.params.sdp
                )
                listener.onRemoteSessionDescription(this, remoteDescription)
            }

            is SignalingMessageAddIceCandidateRequest -> {
                telemetry.traceSignalingReceived(messageName, traceparent)

                val candidateStr = message.data.params.candidate
                // A null or blank candidate is dropped without calling the listener, though it was
                // already traced as received above.
                if (candidateStr.isNullOrBlank()) {
                    AxisLog.d(TAG, "Received end-of-candidates signal or empty candidate, ignoring")
                    return
                }

                val candidate = IceCandidate(
                    "",
                    message.data.params.sdpMLineIndex,
                    candidateStr
                )
                listener.onRemoteIceCandidate(this, candidate)
            }

            is SignalingMessageInitSessionResponse -> {
                // An embedded error is traced and passed to onError with the server's code and
                // message. Only an error-free response counts as received.
                if (message.data.error != null) {
                    val code = message.data.error.code
                    val errorMessage = message.data.error.message
                    telemetry.traceSignalingError("InitSessionResponse", code, errorMessage, traceparent)
                    listener.onError(this, code, errorMessage)
                } else {
                    telemetry.traceSignalingReceived(messageName, traceparent)
                }
            }

            is SignalingMessageEvent -> {
                if (message.data.error != null) {
                    val code = message.data.error.code
                    val errorMessage = message.data.error.message
                    telemetry.traceSignalingError("Event", code, errorMessage, traceparent)
                    listener.onError(this, code, errorMessage)
                } else {
                    telemetry.traceSignalingReceived(messageName, traceparent)
                }
            }

            else -> {
                AxisLog.d(TAG, "Ignoring message $messageName")
                telemetry.traceSignalingReceived(messageName, traceparent)
            }
        }
    }

    /**
     * Returns false when no socket exists yet or when serialization or sending throws. True means
     * the JSON was handed to the socket without an exception.
     */
    private fun send(message: Message): Boolean {
        // Copied to a local so the null check smart-casts and a concurrent reassignment cannot
        // change it mid-call.
        val ws = webSocket
        if (ws == null) {
            AxisLog.d(TAG, "WebSocket is null, cannot send message")
            return false
        }

        return try {
            val json = jsonAdapter.toJson(message)
            val redactedJson = SignalingMessageRedactor.redact(json)
            AxisLog.v(TAG, "$this -> $redactedJson")
            ws.send(json)
            true
        } catch (e: Exception) {
            AxisLog.d(TAG, "Error sending message", e)
            false
        }
    }

    /**
     * close() returns a non-null Boolean, so the log line after ?: runs only when webSocket is
     * null. Code 1000 is the WebSocket normal-closure status.
     */
    suspend fun disconnect() = withContext(Dispatchers.IO) {
        webSocket?.close(NORMAL_CLOSURE, null) ?: AxisLog.d(TAG, "WebSocket is null, cannot close.")
    }

    /**
     * Called from onOpen, so it runs on OkHttp's thread after connect() has set sessionId and
     * traceparent.
     */
    internal fun sendInitSession() {
        // "live" if any media direction is requested (video receive, audio receive or audio send);
        // otherwise "data". For example, audio send alone still selects "live".
        val mode = if (options.video?.receive == true ||
            options.audio?.receive == true ||
            options.audio?.send == true
            ) {
            "live"
        } else {
            "data"
        }

        // Each param block is included only when its option is true; the others are serialized as
        // null.
        telemetry.addToTraceSend("InitSession", traceparent) {
            AxisLog.d(TAG, "Sending InitSession with traceparent: $traceparent")

            send(InitSessionMessage(
                traceparent = traceparent,
                accessToken = authenticator.accessToken,
                orgId = organizationId,
                targetId = targetId,
                data = InitSessionMessage.Data(
                    sessionId = sessionId,
                    params = InitSessionMessage.Data.Params(
                        type = mode,
                        videoReceive = if (options.video?.receive == true)
                            InitSessionMessage.Data.Params.VideoReceive(
                                width = options.video.width,
                                height = options.video.height,
                                channel = options.video.image + 1
                            ) else null,
                        audioReceive = if (options.audio?.receive == true)
                            InitSessionMessage.Data.Params.AudioReceive() else null,
                        audioSend = if (options.audio?.send == true)
                            InitSessionMessage.Data.Params.AudioSend() else null,
                    )
                )
            ))
        }
    }

    /**
     * Returns whether send() succeeded. Any exception, including one from the telemetry wrapper or
     * an uninitialized traceparent, is logged and yields false.
     */
    fun sendLocalIceCandidate(iceCandidate: IceCandidate): Boolean {
        return try {
            // Captured and set inside the lambda; the outer result stays false unless
            // addToTraceSend runs the block before it returns.
            var sent = false
            telemetry.addToTraceSend("AddIceCandidateRequest", traceparent) {
                AxisLog.d(TAG, "Sending AddIceCandidateRequest with traceparent: $traceparent")

                sent = send(
                    SignalingMessageAddIceCandidateRequest(
                        traceparent = traceparent,
                        accessToken = authenticator.accessToken,
                        orgId = organizationId,
                        targetId = targetId,
                        data = SignalingMessageAddIceCandidateRequest.Data(
                            sessionId = sessionId,
                            params = SignalingMessageAddIceCandidateRequest.Data.Params(
                                candidate = iceCandidate.sdp,
                                sdpMLineIndex = iceCandidate.sdpMLineIndex,
                                sdpMid = iceCandidate.sdpMid
                            )
                        )
                    )
                )
                sent
            }
            sent
        } catch (e: Exception) {
            AxisLog.w(TAG, "Failed to send AddIceCandidateRequest", e)
            false
        }
    }

    /**
     * The send result is ignored, and exceptions are not caught here, so the RuntimeException
     * below reaches the caller.
     */
    fun sendLocalDescription(description: SessionDescription) {
        telemetry.addToTraceSend("SetSDPAnswerRequest", traceparent) {
            AxisLog.d(TAG, "Sending SetSDPAnswerRequest with traceparent: $traceparent")

            // Only ANSWER and OFFER can be sent; any other type, such as PRANSWER or ROLLBACK,
            // throws before anything goes on the wire.
            val descType = when (description.type) {
                SessionDescription.Type.ANSWER -> "answer"
                SessionDescription.Type.OFFER -> "offer"
                else -> throw RuntimeException("Unsupported SessionDescription.Type ${description.type.name}")
            }

            // Both answers and offers are sent as SignalingMessageSetSDPAnswerRequest, with the
            // type string in its params telling them apart.
            send(
                SignalingMessageSetSDPAnswerRequest(
                    traceparent = traceparent,
                    accessToken = authenticator.accessToken,
                    orgId = organizationId,
                    targetId = targetId,
                    data = SignalingMessageSetSDPAnswerRequest.Data(
                        sessionId = sessionId,
                        params = SignalingMessageSetSDPAnswerRequest.Data.Params(
                            type = descType,
                            sdp = description.description
                        )

                    )
                )
            )
        }
    }

}
