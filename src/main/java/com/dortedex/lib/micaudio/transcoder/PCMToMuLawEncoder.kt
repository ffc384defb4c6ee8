/*
 * Encodes 16-bit little-endian PCM as G.711 mu-law: transcode rebuilds each signed sample from its
 * byte pair, and encode turns it into one byte.
 */
package com.dortedex.lib.micaudio.transcoder

/**
 * G.711 mu-law encoder for 16-bit little-endian PCM: each sample becomes one byte.
 */
class PCMToMuLawEncoder : AudioTranscoder {
    override val preEncoding = AudioEncoding.PCM
    override val postEncoding = AudioEncoding.MU_LAW

    override fun transcode(input: ByteArray): ByteArray {
        val output = ByteArray(input.size / 2)
        for (i in output.indices) {
            val sample = (input[2 * i + 1].toInt() shl 8) or (input[2 * i].toInt() and 0xFF)
            output[i] = encode(sample)
        }
        return output
    }

    private fun encode(pcm: Int): Byte {
        var sample = pcm
        val sign = if (sample < 0) 0x80 else 0
        if (sample < 0) sample = -sample
        // Clipping keeps sample plus BIAS within 15 bits, 32635 + 132 = 32767, and also bounds the
        // 32768 that negating -32768 gives.
        if (sample > CLIP) sample = CLIP
        sample += BIAS
        var exponent = 7
        var mask = 0x4000
        while (exponent > 0 && sample and mask == 0) {
            exponent--
            mask = mask shr 1
        }
        // E.g. pcm 0: 132 has no bit set from 0x4000 down to 0x100, so exponent 0, mantissa 0,
        // result 0xFF.
        val mantissa = (sample shr (exponent + 3)) and 0x0F
        return ((sign or (exponent shl 4) or mantissa).inv() and 0xFF).toByte()
    }

    private companion object {
        const val BIAS = 0x84
        const val CLIP = 32635
    }
}
