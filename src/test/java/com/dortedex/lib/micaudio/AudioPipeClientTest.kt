/*
 * Feeds a fixed block of six PCM samples through ShadowAudioRecord into AudioPipeClient and
 * captures what reaches a fake sink. RecordingSink drains its input stream on the executor it is
 * handed, appending under a lock on its buffer. The test takes the same lock when it reads. The
 * test waits for enough bytes, stops the pipe, waits for IDLE, and compares the first two six-byte
 * groups with the encoded block. The second test gives the pipe a sink that expects PCM and checks
 * that starting leaves the pipe FAULTED with an AudioSetupException.
 */
package com.dortedex.lib.micaudio

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import com.dortedex.lib.micaudio.exception.AudioSetupException
import com.dortedex.lib.micaudio.sink.AudioSink
import com.dortedex.lib.micaudio.source.CaptureMicAudioClient
import com.dortedex.lib.micaudio.transcoder.AudioEncoding
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

/**
 * Push-to-talk's pipe: microphone PCM, through the pipe's resampling and mu-law encoding, into a
 * sink that records what it would send.
 */
@RunWith(RobolectricTestRunner::class)
class AudioPipeClientTest {

    /** Records the bytes it reads until the pipe closes. */
    private class RecordingSink(override val expectedEncoding: AudioEncoding) : AudioSink {
        /**
         * Guarded by its own monitor: the sink's reading thread writes to it while the test thread
         * reads its size and bytes.
         */
        val received = ByteArrayOutputStream()
        private val listeners = CopyOnWriteArrayList<AudioSink.AudioSinkListener>()
        /**
         * Volatile because it changes on the executor thread and is read from other threads.
         */
        @Volatile override var state = AudioSink.State.IDLE
        override val expectedSampleRate = 16000
        override val error: String? = null

        /**
         * Turns ACTIVE before any byte is read, then reads on the given executor, which must not
         * be null because of the !! below.
         */
        override fun startAsync(inputStream: InputStream, executor: Executor?) {
            changeState(AudioSink.State.ACTIVE)
            executor!!.execute {
                val buffer = ByteArray(512)
                try {
                    while (true) {
                        val n = inputStream.read(buffer)
                        // A negative count means the writing end has closed.
                        if (n < 0) break
                        synchronized(received) { received.write(buffer, 0, n) }
                    }
                } catch (e: Exception) {
                    // pipe closed by the source
                }
                // Reached after either end of stream or an exception, so the sink goes back to
                // IDLE once reading stops.
                changeState(AudioSink.State.IDLE)
            }
        }

        override fun stop() = changeState(AudioSink.State.IDLE)
        override fun addStateChangeListener(listener: AudioSink.AudioSinkListener) { listeners.add(listener) }
        override fun removeStateChangeListener(listener: AudioSink.AudioSinkListener) { listeners.remove(listener) }
        /**
         * Listeners hear only real changes, so a stop() after the reader already went IDLE
         * notifies nobody.
         */
        private fun changeState(newState: AudioSink.State) {
            if (state != newState) {
                state = newState
                listeners.forEach { it.onAudioSinkStateChange() }
            }
        }
    }

    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /**
     * Polls every 10 ms for up to 5 s and returns quietly on timeout; the asserts that follow
     * catch a condition that never came true.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    @Test
    fun micPcmReachesTheSinkMuLawEncoded() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val block = shortArrayOf(0, 1000, -1000, 32767, -32768, 100)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Fills each requested slice with the block repeated from its start, sleeping 5 ms per
            // read; a read of 8 shorts gives 0, 1000, -1000, 32767, -32768, 100, 0, 1000.
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                for (i in 0 until sizeInShorts) audioData[offsetInShorts + i] = block[i % block.size]
                return sizeInShorts
            }
        })
        val sink = RecordingSink(AudioEncoding.MU_LAW)
        val pipe = AudioPipeClient()
        pipe.setUp(CaptureMicAudioClient(), sink)

        pipe.startAsync()
        // At one byte per sample, 12 bytes hold two whole blocks, which is what the asserts below
        // compare.
        waitFor { pipe.state == AudioPipeClient.State.ACTIVE && synchronized(sink.received) { sink.received.size() } >= 12 }
        pipe.stop()
        // The pipe need not be IDLE as soon as stop() returns, so the test waits for it.
        waitFor { pipe.state == AudioPipeClient.State.IDLE }

        assertEquals(AudioPipeClient.State.IDLE, pipe.state)
        val bytes = synchronized(sink.received) { sink.received.toByteArray() }
        assertTrue(bytes.size >= 12)
        // G.711 mu-law of 0, 1000, -1000, 32767, -32768 (clipped) and 100: one byte a sample.
        val expected = byteArrayOf(0xFF.toByte(), 0xCE.toByte(), 0x4E, 0x80.toByte(), 0x00, 0xF2.toByte())
        assertArrayEquals(expected, bytes.copyOfRange(0, 6))
        // The second group must repeat the first, so the block arrives whole and in order twice in
        // a row.
        assertArrayEquals(expected, bytes.copyOfRange(6, 12))
    }

    @Test
    fun sinkWithoutATranscoderFaultsThePipe() {
        val pipe = AudioPipeClient()
        pipe.setUp(CaptureMicAudioClient(), RecordingSink(AudioEncoding.PCM))

        pipe.startAsync()

        // The state is read straight after startAsync without waiting, so the fault must already
        // be set when it returns.
        assertEquals(AudioPipeClient.State.FAULTED, pipe.state)
        assertTrue(pipe.error is AudioSetupException)
    }
}
