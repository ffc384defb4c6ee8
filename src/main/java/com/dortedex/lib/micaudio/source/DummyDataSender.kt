/*
 * Blocks the calling thread, writing a zero-filled block of 1600 bytes to the stream every 100 ms.
 * This continues until cancel clears the flag or a write throws, after which the stream is
 * optionally closed.
 */
package com.dortedex.lib.micaudio.source

import com.dortedex.lib.log.AxisLog

import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Repeatedly writes blocks of empty dummy data to an output stream until cancelled, so that the
 * stream is never left without data.
 */
internal class DummyDataSender {
    /**
     * This flag is shared between the sending thread and cancel, which is why it is atomic.
     */
    private var shouldSend: AtomicBoolean = AtomicBoolean(false)
    fun send(outputStream: OutputStream, closeStreamAfter: Boolean) {
        shouldSend.set(true)
        AxisLog.d("Starting dummy data sender")
        val dummyData = ByteArray(DUMMY_SAMPLE_SIZE)
        try {
            while (shouldSend.get()) {
                AxisLog.v("Sending dummy data (size $DUMMY_SAMPLE_SIZE)")
                // Exception might be thrown here
                outputStream.write(dummyData)
                AxisLog.v("Sent dummy data")
                // Checked again after the write, so a cancel that arrives during the write skips
                // the 100 ms wait.
                if (!shouldSend.get()) break
                runBlocking(Dispatchers.IO) { delay(DUMMY_SAMPLE_DELAY_MS) }
            }
        } catch (e: Exception) {
            AxisLog.d("Failed to write to output stream, might be normal interruption: $e")
        } finally {
            AxisLog.d("Dummy data sender has stopped")
        }
        // This runs both after a normal stop and after a failed write. An exception thrown by
        // close itself propagates to the caller.
        if (closeStreamAfter) {
            outputStream.close()
        }
    }

    fun cancel() {
        // getAndSet means that only the call which actually stops a running sender logs the
        // cancellation.
        if (!shouldSend.getAndSet(false)) {
            return
        }
        AxisLog.v("Cancelled dummy data sender")
    }

    private companion object {
        @Deprecated("Search up DATA_QUEUE_BUFFER")
        const val DUMMY_SAMPLE_SIZE = 1600

        @Deprecated("Search up DATA_QUEUE_BUFFER")
        const val DUMMY_SAMPLE_DELAY_MS: Long = 100
    }
}
