/*
 * Queues BufferContent chunks in an unbounded thread-safe FIFO and keeps a running byte total, so
 * other threads can read both the chunk count and the buffered bytes.
 */
package com.dortedex.acsproproxy

import com.dortedex.webrtc.BufferContent
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong

class DataBuffer {

    private val queue: BlockingQueue<BufferContent> = LinkedBlockingQueue()
    private val totalDataSize = AtomicLong(0)

    val dataSize: Long
        get() {
            return totalDataSize.get()
        }

    val size: Int
        get() {
            return queue.size
        }

    fun put(data: BufferContent) {
        queue.put(data)
        totalDataSize.addAndGet(data.byteArray.size.toLong())
    }

    /**
     * Blocks while the queue is empty. The total is adjusted after the queue call, so dataSize can
     * briefly disagree with size.
     */
    fun take(): BufferContent {
        val data = queue.take()
        totalDataSize.addAndGet(-data.byteArray.size.toLong())
        return data
    }

}
