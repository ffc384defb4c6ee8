/*
 * Holds the bytes of a data channel message with a text or binary flag, and compares by array
 * content.
 */
package com.dortedex.webrtc

/**
 * Data class representing the content of a data channel buffer.
 * @property byteArray The byte array containing the data.
 * @property isBinary True if the data is binary, false if it is text.
 */
data class BufferContent(
    val byteArray: ByteArray,
    val isBinary: Boolean
) {
    // Compares the array by content instead of by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, not just a BufferContent subtype.
        if (javaClass != other?.javaClass) return false

        other as BufferContent

        // Two instances whose separate arrays hold the same bytes and flag count as equal.
        if (!byteArray.contentEquals(other.byteArray)) return false
        return isBinary == other.isBinary
    }

    override fun hashCode(): Int {
        // Hashes by array content to match equals, so equal instances give equal hash codes.
        var result = byteArray.contentHashCode()
        result = 31 * result + isBinary.hashCode()
        return result
    }
}
