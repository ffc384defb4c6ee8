package com.dortedex.lib.multiview.stream

import com.dortedex.lib.log.AxisLog

/** The average of the last stream loading times, logged as each one is added. */
object RollingAverage {
    private const val SIZE = 10
    private val values = ArrayDeque<Long>()

    @Synchronized
    fun add(durationMillis: Long, name: String) {
        values.addLast(durationMillis)
        if (values.size > SIZE) {
            values.removeFirst()
        }
        AxisLog.d("$name started in $durationMillis ms, average of last ${values.size}: ${get()} ms")
    }

    @Synchronized
    fun get(): Long = if (values.isEmpty()) 0 else values.sum() / values.size
}
