/*
 * Compresses audio in place. A windowed RMS gives the signal level, which is smoothed with
 * separate attack and release rates. That level is mapped through the threshold, ratio and soft
 * knee to a target gain, and each sample's gain is eased toward that target. All of this state
 * carries over between process calls, so one instance should see one continuous stream.
 */
package com.dortedex.lib.micaudio.effect

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log10
import kotlin.math.pow

/**
 * Dynamic range compressor with a soft knee around the threshold.
 */
class Compressor(
    private val sampleRate: Int = 16000,
    private val attackMillis: Float = 10f,
    private val releaseMillis: Float = 50f,
    private val kneeDb: Float = 1f,
    private val thresholdDb: Float = -25f,
    private val ratio: Float = 2f
) : AudioEffect {
    private var count: Long = 0
    /**
     * After sampleRate*attackMillis/1000 samples the gap to the RMS level shrinks to 1/9; that is
     * 160 samples by default, giving a factor of about 0.986. releaseFactor applies the same rule
     * over 800 samples.
     */
    private val attackFactor by lazy {
        exp(-ln(9.0) / (sampleRate * attackMillis * 0.001)).toFloat()
    }

    private val releaseFactor by lazy {
        exp(-ln(9.0) / (sampleRate * releaseMillis * 0.001)).toFloat()
    }

    private val kneeMin by lazy {
        dbToLinear(thresholdDb - kneeDb)
    }

    private val kneeMax by lazy {
        dbToLinear(thresholdDb + kneeDb)
    }

    private val rollingRMS by lazy { RollingRMS() }

    // No need to repeat the same calculation
    private var ratioFactor = (ratio - 1f) / ratio

    private var rmsLevel = 0f
    private var targetLevel = 0f
    private var squaredSampleSum = 0f
    private var computedGain = 0f
    private var smoothedGain = 0f

    /**
     * This is the weight kept from the old gain on each sample, about 0.247 by default, so each
     * sample closes roughly three quarters of the gap to computedGain.
     */
    private var attackFraction = attackFactor * INVERSE_RMS_CALCULATION_FREQUENCY

    private var inverseAttackFraction = 1f - attackFraction

    override fun process(buffer: FloatArray) {
        buffer.indices.forEach { index ->
            squaredSampleSum += buffer[index] * buffer[index]
            if (rmsLevel > targetLevel) {
                // Exponential smoothing when attack is detected
                targetLevel = targetLevel * attackFactor + rmsLevel * (1 - attackFactor)
            } else if (rmsLevel < targetLevel) {
                // Exponential smoothing when release is detected
                targetLevel = targetLevel * releaseFactor + rmsLevel * (1 - releaseFactor)
            }

            // Every fourth sample, the mean of the four squared samples enters RollingRMS, whose
            // 64 slots then span 256 samples.
            if (++count % RMS_CALCULATION_FREQUENCY == 0L) {
                rmsLevel = rollingRMS.calculateRMS(squaredSampleSum * INVERSE_RMS_CALCULATION_FREQUENCY)
                squaredSampleSum = 0f

                // Apply compression only if the level is above the threshold
                if (targetLevel <= kneeMin) {
                    computedGain = 1f
                } else if (targetLevel < kneeMax) {
                    // Apply soft knee between kneeMin and kneeMax
                    val factor = -(thresholdDb - kneeDb - linearToDb(targetLevel)) / kneeDb
                    val reduction = -kneeDb * ratioFactor * factor * factor
                    computedGain = dbToLinear(reduction * INVERSE_RMS_CALCULATION_FREQUENCY)
                } else {
                    // Above the knee, the excess over the threshold is cut by (ratio-1)/ratio: a
                    // level of -15 dB gives -5 dB, which is a gain of about 0.56.
                    computedGain = dbToLinear((thresholdDb - linearToDb(targetLevel)) * ratioFactor)
                }
            }

            // Smooth gain changes to avoid abrupt transitions
            smoothedGain = smoothedGain * attackFraction + (computedGain * inverseAttackFraction)
            // Apply the smoothed gain to audio sample to reduce signal
            buffer[index] *= smoothedGain
        }
    }

    // Helper functions to convert between linear and dB
    private fun dbToLinear(value: Float): Float = 10.0.pow(value / 20.0).toFloat()
    private fun linearToDb(value: Float): Float = 20f * log10(value)

    companion object {
        const val RMS_CALCULATION_FREQUENCY = 4
        const val INVERSE_RMS_CALCULATION_FREQUENCY = 1f / RMS_CALCULATION_FREQUENCY
    }
}
