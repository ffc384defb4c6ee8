/*
 * Streams audio from an input stream to a camera by running the repository's transmitAudio call in
 * a coroutine, and tracks a sink state that registered listeners are told about. startAsync moves
 * the state from IDLE or FAULTED to ACTIVE with a compare-and-set, so only one caller starts a
 * transmission. The coroutine then sets the state back to IDLE on return or cancellation, or to
 * FAULTED on failure. stop cancels the scope's job and closes the stream.
 */
package com.dortedex.acs.micaudio

import com.dortedex.acs.acsapi.AcsApiDataSource
import com.dortedex.acs.acsapi.AcsApiServiceImpl
import com.dortedex.acs.acsapi.repositories.TransmitAcsApiRepository
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.SystemInfo
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.micaudio.sink.AudioSink
import com.dortedex.lib.micaudio.transcoder.AudioEncoding
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Audio sink which transmits an input stream to a camera through the ACS API
 */
class AcsAudioTransmitClient(private val camera: Camera, private val system: SystemInfo) : AudioSink, CoroutineScope {

    companion object {
        /**
         * Reported to callers as expectedSampleRate, in samples per second.
         */
        private const val SAMPLE_RATE = 16000
    }

    /**
     * Parent of every coroutine started by launch in this scope; stop cancels it.
     */
    private val job: CompletableJob = Job()
    /**
     * Transmissions run on the Default dispatcher as children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    /**
     * Copy-on-write, so the coroutine can iterate while other threads add or remove listeners
     * without a ConcurrentModificationException.
     */
    private val listeners: CopyOnWriteArrayList<AudioSink.AudioSinkListener> = CopyOnWriteArrayList()
    /**
     * Kept only so stop can close the stream.
     */
    private var inputStream: InputStream? = null
    private var errorMessage: String? = null

    /**
     * Atomic, so concurrent startAsync calls decide through compareAndSet which one wins.
     */
    private val stateRef: AtomicReference<AudioSink.State> = AtomicReference(AudioSink.State.IDLE)
    private val transmitAcsApiRepository: TransmitAcsApiRepository =
        TransmitAcsApiRepository(AcsApiDataSource(AcsApiServiceImpl.getService(system, system.fingerprint, null)), this)

    override fun startAsync(inputStream: InputStream, executor: Executor?) {
        AxisLog.d("Start transmitting audio to system " + system.name)
        this.inputStream = inputStream

        launch {
            try {
                val current = stateRef.get()
                // Example: two calls start from IDLE, and the first compareAndSet sets ACTIVE. The
                // second call's compareAndSet then fails because the state is no longer IDLE, so
                // that call returns. A call made while the state is ACTIVE returns at once.
                if (!((current == AudioSink.State.IDLE || current == AudioSink.State.FAULTED) &&
                        stateRef.compareAndSet(current, AudioSink.State.ACTIVE))) {
                    AxisLog.d("Ignore starting, already active, state " + stateRef.get())
                    return@launch
                }

                AxisLog.d("Updating audio sink state from " + current + " to " + AudioSink.State.ACTIVE)
                // Listeners are notified here instead of through setStateAndNotifyListeners
                // because the state is already ACTIVE, so that method would return early.
                for (listener in listeners) {
                    listener?.onAudioSinkStateChange()
                }
                // State goes back to IDLE once transmitAudio returns without throwing or is cancelled.
                transmitAcsApiRepository.transmitAudio(camera.cameraId, inputStream)
                setStateAndNotifyListeners(AudioSink.State.IDLE)
            } catch (e: CancellationException) {
                setStateAndNotifyListeners(AudioSink.State.IDLE)
                throw e
            } catch (e: Exception) {
                AxisLog.e("Failed to transmit audio due to: $e")
                errorMessage = e.message
                setStateAndNotifyListeners(AudioSink.State.FAULTED)
            }
        }
    }

    override fun stop() {
        job.cancelChildren()
        job.cancel()
        // An exception from closing the stream is only logged, so stop does not throw.
        closeInputStream()
    }

    override val expectedEncoding: AudioEncoding = AudioEncoding.MU_LAW
    override val expectedSampleRate: Int = SAMPLE_RATE
    override val state: AudioSink.State
        get() = stateRef.get()
    override val error: String?
        get() = errorMessage

    override fun addStateChangeListener(listener: AudioSink.AudioSinkListener) {
        listeners.add(listener)
    }

    override fun removeStateChangeListener(listener: AudioSink.AudioSinkListener) {
        listeners.remove(listener)
    }

    private fun closeInputStream() {
        inputStream?.let {
            try {
                it.close()
            } catch (e: Exception) {
                AxisLog.v("Failed to close input stream due to: $e")
            }
        }
    }

    /**
     * The early return means listeners hear only about real changes. The get and the set are
     * separate steps, not one atomic update.
     */
    private fun setStateAndNotifyListeners(state: AudioSink.State) {
        if (stateRef.get() == state) {
            return
        }

        AxisLog.d("Updating audio sink state from " + stateRef.get() + " to " + state)
        stateRef.set(state)
        for (listener in listeners) {
            listener?.onAudioSinkStateChange()
        }
    }
}
