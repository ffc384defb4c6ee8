/*
 * Passes frame requests to a Scrubber and shows each delivered frame in the ImageView, posting the
 * update to the view's handler so that it runs on the view's thread.
 */
package com.dortedex.lib.scrubbing

import android.widget.ImageView
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.extensions.toBitmap

/**
 *  This class is responsible for encapsulating a [Scrubber] instance and linking the produced
 *  [ScrubFrame] to an ImageView for display.
 */
class ScrubbingRenderer (
    private val view: ImageView,
    provider: SourceProvider,
    cacheProvider: CacheProvider,
    memoryThreshold: Double = 0.3,
) {

    private val scrubber = Scrubber(
            provider = provider,
            cache = cacheProvider,
            memoryThreshold = memoryThreshold)

    fun render(scrubFrameData: ScrubFrameData) {
        scrubber.getFrameWithData(scrubFrameData) { result: ScrubFrame ->
            AxisLog.v(
                "Attempting to display " + result.data.name + " for timestamp " + scrubFrameData.timestamp
            )
            // A view that is not attached has no handler, so its frame is dropped, and bytes that
            // cannot be decoded show EMPTY_FRAME_BITMAP instead.
            view.handler?.post {
                view.setImageBitmap(
                    when (result) {
                        is BitmapFrame -> result.bitmap
                        is ByteArrayFrame -> result.byteArray.toBitmap() ?: EMPTY_FRAME_BITMAP
                    }
                )
            }
            // The callback's result is the timestamp that was requested.
            scrubFrameData.timestamp
        }
    }
}
