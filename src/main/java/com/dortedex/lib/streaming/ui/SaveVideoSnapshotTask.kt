/*
 * Saves one frame of video as an image in the media store, either from a ready bitmap or by
 * capturing a TextureView. For a TextureView, the constructor picks the capture size at creation
 * time. saveSnapshot then grabs the frame on the calling thread, writes it on an IO coroutine and
 * reports the result to the listener on the main thread. The bitmap is recycled after writing, so
 * each instance is meant for one save.
 */
package com.dortedex.lib.streaming.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.TextureView

import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper

import kotlin.math.abs

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SaveVideoSnapshotTask {
    /**
     * SupervisorJob keeps one failed save from cancelling the scope, so later launches from this
     * instance can still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var context: Context
    private var mediaHelper: MediaHelper
    private var fileName: String
    private var bitmap: Bitmap? = null
    private var textureView: TextureView? = null
    private var mediaWidth: Int = 0
    private var mediaHeight: Int = 0
    internal var listener: SaveVideoSnapshotTaskListener? = null

    /**
     * The capture size is simply the bitmap's own size; no view is kept, so saveSnapshot uses this
     * bitmap directly.
     */
    constructor(
        context: Context,
        mediaHelper: MediaHelper,
        fileName: String,
        bitmap : Bitmap,
        listener: SaveVideoSnapshotTaskListener?) {
        this.context = context
        this.mediaHelper = mediaHelper
        this.fileName = fileName
        this.bitmap = bitmap
        this.mediaWidth = bitmap.width
        this.mediaHeight = bitmap.height
        this.listener = listener
    }

    constructor(
        context: Context,
        mediaHelper: MediaHelper,
        fileName: String,
        textureView : TextureView,
        scaleAndTranslationHandler: ScaleAndTranslationHandler,
        listener: SaveVideoSnapshotTaskListener?) {
        this.context = context
        this.mediaHelper = mediaHelper
        this.fileName = fileName
        this.textureView = textureView
        this.listener = listener

        // The view's current bitmap is read only to learn its size and aspect ratio for picking
        // the capture resolution.
        val textureViewBitmap = textureView.bitmap
        var textureViewProperties : Pair<Int, Double>? = null
        if (textureViewBitmap != null) {
            textureViewProperties = Pair(textureViewBitmap.width * textureViewBitmap.height,
                (textureViewBitmap.width.toDouble() / textureViewBitmap.height.toDouble()))
        }
        val (textureViewPixelCount, textureViewAspectRatio) = textureViewProperties ?: Pair(0, 0.0f)

        // Pixel count and aspect ratio of the media, in the same form as the view's pair above.
        val (mediaPixelCount, mediaAspectRatio) = Pair(
            scaleAndTranslationHandler.mediaHeight * scaleAndTranslationHandler.mediaWidth,
            (scaleAndTranslationHandler.mediaWidth.toDouble() / scaleAndTranslationHandler.mediaHeight.toDouble()))

        // Use the media size when it has the same aspect ratio but a higher resolution than the view
        if (abs(textureViewAspectRatio.toFloat() - mediaAspectRatio) < 0.01f &&
            mediaPixelCount > textureViewPixelCount || textureViewBitmap == null) {
            // Because && binds tighter than ||, a missing view bitmap alone is enough to choose
            // the media size. Example: a 1280x720 view and 1920x1080 media both have a ratio near
            // 1.778, and 2073600 > 921600, so the capture is 1920x1080. A 1080x1080 view with the
            // same media uses 1080x1080.
            this.mediaWidth = scaleAndTranslationHandler.mediaWidth
            this.mediaHeight = scaleAndTranslationHandler.mediaHeight
        } else {
            this.mediaWidth = textureViewBitmap.width
            this.mediaHeight = textureViewBitmap.height
        }
    }

    /**
     * If there is no bitmap and no view, the view returns no bitmap, or the capture runs out of
     * memory, this returns early without calling the listener.
     */
    fun saveSnapshot() {
        var snapshotBitmap : Bitmap? = bitmap
        if (snapshotBitmap == null) {
            try {
                val view = textureView ?: return
                snapshotBitmap = view.getBitmap(mediaWidth, mediaHeight) ?: return
            } catch (e : OutOfMemoryError) {
                AxisLog.e("OutOfMemoryError")
                return
            }
        }

        // An exception while saving is routed to this handler, which reports an error instead of a
        // success.
        scope.launch(CoroutineExceptionHandler { _, _ ->
            AxisLog.e("Failed to save video snapshot")
            listener?.onSaveSnapshotError()
        }) {
            AxisLog.d("Trying to save a video snapshot")
            val imagePath = mediaHelper.saveImageToMediaStore(snapshotBitmap, context, fileName)
            if (imagePath != null) {
                AxisLog.d("Successfully saved snapshot to file")
            } else {
                AxisLog.e("Failed to save snapshot to file")
            }
            // The bitmap is recycled even when it was passed in by the caller, so the caller must
            // not use it after calling saveSnapshot.
            snapshotBitmap?.recycle()
            snapshotBitmap = null
            System.gc()

            // On the normal path, listener callbacks are always delivered on the main thread.
            withContext(Dispatchers.Main) {
                if (imagePath != null) {
                    listener?.onSaveSnapshotSuccess(imagePath)
                } else {
                    listener?.onSaveSnapshotError()
                }
            }
        }
    }

    interface SaveVideoSnapshotTaskListener {
        fun onSaveSnapshotError()

        fun onSaveSnapshotSuccess(snapshotUri: Uri)
    }
}
