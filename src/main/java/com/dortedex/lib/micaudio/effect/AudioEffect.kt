package com.dortedex.lib.micaudio.effect

/**
 * An effect that changes a block of audio samples in place; samples are floats in -1..1.
 */
interface AudioEffect {
    fun process(buffer: FloatArray)
}
