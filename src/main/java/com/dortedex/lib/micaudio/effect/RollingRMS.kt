/*
 * Keeps the last windowSize values in a circular buffer with a running sum, and returns the square
 * root of their mean.
 */
package com.dortedex.lib.micaudio.effect

import kotlin.math.sqrt

/**
 * Rolling buffer System to calculate the RMS of the audio signal over time (based on receiving
 * new buffers and keeping a reference of the previous ones).
 */
class RollingRMS(private val windowSize: Int = 64) {
    private val buffer by lazy { FloatArray(windowSize) }
    private var sum = 0f
    private var position = 0

    /**
     * @param squaredSample square of the given sample
     */
    fun calculateRMS(squaredSample: Float): Float {
        // Drops the value about to be overwritten. The sum is divided by the full windowSize even
        // before the window has filled.
        sum -= buffer[position % windowSize]
        sum += squaredSample

        // prevent a little deviation due to floating point precision
        if (sum < 0.000001) {
            sum = 0f
        }
        buffer[position++ % windowSize] = squaredSample

        val mean = sum / windowSize
        return sqrt(mean)
    }
}
