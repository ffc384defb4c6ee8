package com.dortedex.lib.scrubbing

import android.graphics.Bitmap

/**
 * Shown when no frame could be had for a time.
 */
val EMPTY_FRAME_BITMAP: Bitmap by lazy { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }

/**
 * A scrub image, either decoded or as image bytes, with the time it was recorded at.
 */
sealed class ScrubFrame(val data: ScrubFrameData) {
    abstract fun isValid(): Boolean
}

class BitmapFrame(val bitmap: Bitmap, data: ScrubFrameData) : ScrubFrame(data) {
    override fun isValid() = bitmap !== EMPTY_FRAME_BITMAP && !bitmap.isRecycled
}

class ByteArrayFrame(val byteArray: ByteArray, data: ScrubFrameData) : ScrubFrame(data) {
    override fun isValid() = byteArray.isNotEmpty()
}
