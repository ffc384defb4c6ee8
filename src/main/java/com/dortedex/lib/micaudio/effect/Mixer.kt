package com.dortedex.lib.micaudio.effect

/**
 * Runs 16-bit PCM blocks through a chain of effects, in the order given.
 */
class Mixer(private vararg val effects: AudioEffect) {

    fun process(buffer: ShortArray) {
        val floats = FloatArray(buffer.size) { buffer[it] / SHORT_SCALE }
        effects.forEach { it.process(floats) }
        for (i in buffer.indices) {
            buffer[i] = (floats[i] * SHORT_SCALE).coerceIn(Short.MIN_VALUE.toFloat(), Short.MAX_VALUE.toFloat()).toInt().toShort()
        }
    }

    private companion object {
        const val SHORT_SCALE = 32768f
    }
}
