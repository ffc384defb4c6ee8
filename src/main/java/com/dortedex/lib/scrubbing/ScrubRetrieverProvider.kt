package com.dortedex.lib.scrubbing

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.util.concurrent.TimeUnit

/**
 * Opens a retriever for a scrubbing source that names a video (URL or file path).
 */
open class ScrubRetrieverProvider {
    open fun getRetriever(scrubbingSource: ScrubbingSource): ScrubRetriever =
        ScrubRetriever(scrubbingSource.source.toString(), scrubbingSource.timestamp ?: 0L)
}

/**
 * Reads the I-frame at or before a time (milliseconds into the video) as JPEG bytes.
 */
open class ScrubRetriever(private val address: String, private val timeMillis: Long) : Closeable {
    private val retriever = MediaMetadataRetriever()

    open fun seekIFrame(): ByteArray {
        if (address.contains("://")) {
            retriever.setDataSource(address, HashMap())
        } else {
            retriever.setDataSource(address)
        }
        val bitmap = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(timeMillis),
            MediaMetadataRetriever.OPTION_PREVIOUS_SYNC) ?: throw IllegalStateException("No frame at $timeMillis ms in $address")
        return ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            out.toByteArray()
        }
    }

    override fun close() {
        retriever.release()
    }

    private companion object {
        const val JPEG_QUALITY = 80
    }
}
