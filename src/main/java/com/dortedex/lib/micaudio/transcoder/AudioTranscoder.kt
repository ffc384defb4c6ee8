package com.dortedex.lib.micaudio.transcoder

/**
 * Turns audio bytes of one encoding into another.
 */
interface AudioTranscoder {
    val preEncoding: AudioEncoding
    val postEncoding: AudioEncoding

    fun transcode(input: ByteArray): ByteArray
}
