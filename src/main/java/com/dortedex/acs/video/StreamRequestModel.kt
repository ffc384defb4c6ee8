/*
 * Builds StreamRequest objects for one system's cameras: live streams in Matroska when the
 * server's API version allows it (else MP4), and Matroska playback of recorded events. Every build
 * goes through baseBuilder. It picks the camera's media profile, HTTP or HTTPS, the certificate
 * file for HTTPS and, for systems with remote access, the proxy headers. The Async functions run
 * the build on a single background thread and post the outcome to the listeners on the main
 * thread. A new main request cancels the previous one, while the next-event request is tracked
 * apart so that requesting the following event never cancels the main one. The other request
 * functions build on the caller's thread.
 */
package com.dortedex.acs.video

import android.os.Handler
import android.os.Looper
import com.dortedex.acs.acsapi.MkvUrlBuilder
import com.dortedex.acs.acsapi.Mp4UrlBuilder
import com.dortedex.acs.acsapi.PlaybackQuality
import com.dortedex.acs.certificate.SystemPemFileHandler
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.ErrorData
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.data.Resolution
import com.dortedex.lib.remoteaccess.async.TaskCancellation
import com.dortedex.lib.remoteaccess.proxy.LocalProxy
import com.dortedex.lib.streaming.StreamRequest
import com.dortedex.lib.streaming.authentication.StreamAuthenticationMethod
import com.dortedex.lib.streaming.StreamingMethod
import com.dortedex.lib.timeline.EventDb
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Builds the stream requests of one system: live (MP4 or Matroska) and playback (Matroska) URLs
 * with the headers that the local proxy needs for remote systems. The *Async calls build on a
 * worker thread and report to the listeners on the main thread.
 */
class StreamRequestModel(private val system: SystemInfo) {

    /**
     * Results and failures arrive on the main thread. onStreamRequestStarted and
     * onStreamRequestCancelled fire on whichever thread calls the Async functions or
     * cancelOngoingRequest.
     */
    interface StreamRequestModelListener {
        fun onStreamRequestStarted()
        fun onStreamRequestSuccessful(streamRequest: StreamRequest)
        fun onNextStreamRequestSuccessful(streamRequest: StreamRequest)
        fun onStreamRequestFailed(errorData: ErrorData)
        fun onStreamRequestCancelled()
    }

    /**
     * Copy-on-write, so a listener can add or remove itself from inside a callback while the list
     * is being iterated.
     */
    private val listeners = CopyOnWriteArrayList<StreamRequestModelListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so builds run one after another in submission order; a build cancelled
     * before it starts never runs.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Future of the current live or playback build, replaced by each new one.
     */
    private var ongoingRequest: Future<*>? = null
    private var ongoingEventRequest: Future<*>? = null

    fun addStreamRequestModelListener(listener: StreamRequestModelListener) {
        // Adding the same listener twice is ignored, so each callback reaches it once.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeStreamRequestModelListener(listener: StreamRequestModelListener) {
        listeners.remove(listener)
    }

    /**
     * Live request for the camera at the quality level: Matroska where the server serves it,
     * else MP4, with the audio track when [useAudio].
     */
    fun getLiveRequestAsync(camera: Camera, qualityLevel: QualityLevel, useAudio: Boolean) {
        startAsync(false) {
            // A server whose API version is at or above MkvUrlBuilder.REQUIRED_API_VERSION gets a
            // Matroska URL; an older server gets MP4.
            val url = if (system.apiVersion.isGreaterThanOrEqual(MkvUrlBuilder.REQUIRED_API_VERSION)) {
                MkvUrlBuilder.getLiveUrl(system, camera.shortCameraId, useAudio, qualityLevel)
            } else {
                Mp4UrlBuilder.getLiveUrl(system, camera.shortCameraId, useAudio, qualityLevel)
            }
            // liveBuilder adds fast-forward-when-behind on top of the common settings from
            // baseBuilder.
            liveBuilder(camera, qualityLevel, url).build()
        }
    }

    /** Playback request starting [targetTimeMillis] into [event]. */
    fun getPlaybackRequestAsync(targetTimeMillis: Long, event: EventDb, camera: Camera,
                                quality: PlaybackQuality, pauseAfterFirstFrameRendered: Boolean) {
        startAsync(false) {
            createPlaybackRequest(targetTimeMillis, event, camera, quality, pauseAfterFirstFrameRendered)
        }
    }

    /** Request for the event after the playing one; reported through onNextStreamRequestSuccessful. */
    fun getNextPlaybackEventRequestAsync(targetTimeMillis: Long, event: EventDb, camera: Camera,
                                         quality: PlaybackQuality) {
        // With isNextEvent true, the main request is neither cancelled nor announced as started,
        // and success is reported through onNextStreamRequestSuccessful.
        startAsync(true) { createPlaybackRequest(targetTimeMillis, event, camera, quality, false) }
    }

    /**
     * Builds on the calling thread, without audio, whatever the server's API version; the proxy
     * header generation in baseBuilder runs on that thread too.
     */
    @JvmOverloads
    fun getLiveMp4Request(camera: Camera, qualityLevel: QualityLevel,
                          showVideoControls: Boolean = false, loopRecording: Boolean = false): StreamRequest =
        liveBuilder(camera, qualityLevel, Mp4UrlBuilder.getLiveUrl(system, camera.shortCameraId, false, qualityLevel)).build()

    /**
     * Always Matroska with the audio track, built on the calling thread.
     */
    @JvmOverloads
    fun getLiveMkvRequest(camera: Camera, qualityLevel: QualityLevel,
                          showVideoControls: Boolean = false, loopRecording: Boolean = false): StreamRequest =
        liveBuilder(camera, qualityLevel, MkvUrlBuilder.getLiveUrl(system, camera.shortCameraId, true, qualityLevel)).build()

    /** Matroska playback from [timeMillis] to the end of the recordings. */
    fun createMkvPlaybackRequest(timeMillis: Long, camera: Camera, quality: PlaybackQuality,
                                 showSaveButton: Boolean = false): StreamRequest {
        // A null end time leaves playback open to the end of the recordings. QualityLevel.HIGH
        // only picks the media profile; the playback quality travels in the URL.
        val url = MkvUrlBuilder.getPlaybackUrl(system, camera, quality, timeMillis, null)
        return baseBuilder(url, camera, QualityLevel.HIGH).build()
    }

    /** Cancels the pending request, and the pending next-event request when asked to. */
    fun cancelOngoingRequest(includeEventRequest: Boolean = false) {
        // cancel returns false for a build that already finished or was already cancelled.
        // Listeners therefore hear onStreamRequestCancelled only when a pending build was actually
        // stopped.
        val cancelled = ongoingRequest?.cancel(true) == true
        ongoingRequest = null
        if (includeEventRequest) {
            ongoingEventRequest?.cancel(true)
            ongoingEventRequest = null
        }
        if (cancelled) {
            listeners.forEach { it.onStreamRequestCancelled() }
        }
    }

    private fun createPlaybackRequest(targetTimeMillis: Long, event: EventDb, camera: Camera,
                                      quality: PlaybackQuality, pauseAfterFirstFrameRendered: Boolean): StreamRequest {
        // The URL spans the whole event, and the target is kept as an offset from the event's
        // start. For example, a target of 12000 with a start of 10000 gives 2000 ms into the
        // event, and a target before the start is clamped to 0.
        val startMillis = event.startTimeMillis
        val url = MkvUrlBuilder.getPlaybackUrl(system, camera, quality, startMillis, event.endTimeMillis)
        return baseBuilder(url, camera, QualityLevel.HIGH)
            .eventStartTimeInMillis(startMillis)
            .targetTimeInMillis((targetTimeMillis - startMillis).coerceAtLeast(0))
            .pauseAfterFirstFrameRendered(pauseAfterFirstFrameRendered)
            .build()
    }

    private fun liveBuilder(camera: Camera, qualityLevel: QualityLevel, url: String): StreamRequest.Builder =
        baseBuilder(url, camera, qualityLevel).useFastForwardWhenBehind(true)

    private fun baseBuilder(url: String, camera: Camera, qualityLevel: QualityLevel): StreamRequest.Builder {
        // Uses the profile at the requested level, else the first profile. A camera with no
        // profiles gives a 0 by 0 resolution and no frame rate.
        val profile = camera.mediaProfiles.firstOrNull { it.qualityLevel == qualityLevel }
            ?: camera.mediaProfiles.firstOrNull()
        val builder = StreamRequest.Builder()
            .url(url)
            .streamingMethod(if (system.usesHttps) StreamingMethod.HTTPS else StreamingMethod.HTTP)
            .streamAuthenticationMethod(StreamAuthenticationMethod.BASIC)
            .resolution(Resolution(profile?.resolution?.width ?: 0, profile?.resolution?.height ?: 0))
        // A frame rate of zero or less is left out of the request.
        profile?.frameRate?.takeIf { it > 0 }?.let { builder.frameRate(it) }
        if (system.usesHttps) {
            // The server's certificate, stored by its pinned fingerprint (or the custom CA's), is the
            // one the stream's TLS connection must present.
            builder.caFilepath(SystemPemFileHandler.getPathToPem(system.customCAFingerprint.ifEmpty { system.fingerprint }))
        }
        // Copied to a local so that the null check lets the compiler treat it as non-null below.
        val remoteSystemId = system.remoteSystemId
        if (system.hasRemoteAccess() && remoteSystemId != null) {
            // A null result means the request goes out without proxy headers; otherwise the map is
            // copied into a HashMap for the builder.
            LocalProxy.generateProxyHeaderMap(url, remoteSystemId, TaskCancellation())
                ?.let { builder.additionalHeaders(HashMap(it)) }
        }
        return builder
    }

    private fun startAsync(isNextEvent: Boolean, build: () -> StreamRequest) {
        if (!isNextEvent) {
            // Cancels with interrupt. An old build that is interrupted before its interrupt check
            // reports nothing.
            ongoingRequest?.cancel(true)
            listeners.forEach { it.onStreamRequestStarted() }
        }
        val future = executor.submit {
            // Any exception thrown by a build becomes a null result, which is reported as an
            // UNKNOWN error.
            val result = try {
                build()
            } catch (e: Exception) {
                AxisLog.e("Failed to create stream request", e)
                null
            }
            // Drops the report of a build that was cancelled while running, including a main
            // request replaced by a newer one.
            if (Thread.currentThread().isInterrupted) return@submit
            mainHandler.post {
                when {
                    result == null -> listeners.forEach { it.onStreamRequestFailed(ErrorData(ErrorData.ErrorType.UNKNOWN)) }
                    isNextEvent -> listeners.forEach { it.onNextStreamRequestSuccessful(result) }
                    else -> listeners.forEach { it.onStreamRequestSuccessful(result) }
                }
            }
        }
        // The future is saved in the slot that matches its kind, so that cancelOngoingRequest can
        // stop it later.
        if (isNextEvent) ongoingEventRequest = future else ongoingRequest = future
    }
}
