/*
 * Touch events pass through up to three gesture detectors, which change the zoom and pan held in a
 * ScaleAndTranslationHandler. After each change, the handler's matrix is pushed to the TextureView
 * with setTransform. The view listens to its own SurfaceTexture and creates the drawing Surface
 * when the texture becomes available. It runs any callback that was waiting for that surface, then
 * releases the surface when the texture is destroyed. Listeners are kept one at a time and are
 * replaced or cleared through the attach and detach calls.
 */
package com.dortedex.lib.streaming.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.TextureView
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.media.MediaHelper

/**
 * The view video plays in: a TextureView whose surface the decoder draws on. It keeps the video's
 * aspect ratio, zooms with a pinch or a double tap, pans while zoomed, and reports taps, touch
 * ends and zooms to its listeners.
 */
class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), SurfaceProvider, TextureView.SurfaceTextureListener {

    /**
     * Held while the view's tag is written from a streaming thread.
     */
    @JvmField
    val tagLock = Any()

    /**
     * Holds the view size, media size, zoom and pan. Each change made to it here is followed by
     * applyTransform, so the shown matrix always matches it.
     */
    val scaleAndTranslationHandler = ScaleAndTranslationHandler()

    /**
     * Wraps the SurfaceTexture; it is non-null only between onSurfaceTextureAvailable and
     * onSurfaceTextureDestroyed.
     */
    private var videoSurface: Surface? = null
    /**
     * A callback waiting for the surface; it runs at most once and is then cleared.
     */
    private var surfaceAvailableRunnable: Runnable? = null

    private var onTapListener: OnTapListener? = null
    private var motionActionListener: MotionActionListener? = null
    private var zoomDetectionListener: ZoomDetectionListener? = null
    private var customGestureDetector: GestureDetector? = null

    /**
     * scaleFactor is the change since the previous pinch event, so the zoom compounds: at 2x, a
     * factor of 1.1 gives 2.2x, capped at the handler's maximum.
     */
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleAndTranslationHandler.scale(detector.scaleFactor, detector.focusX, detector.focusY)
            applyTransform()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // Reported once per pinch, when it ends, not on every step.
            zoomDetectionListener?.onZoomDetected(ZoomDetectionListener.GestureType.PINCH)
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event lets the detector go on to report taps, double taps and scrolls
        // for the gesture.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onTapListener?.onTap()
            // The tap counts as handled only when a listener is set.
            return onTapListener != null
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap toggles the zoom: from any zoom back to 1x, or from 1x to
            // DOUBLE_TAP_SCALE about the tapped point.
            if (scaleAndTranslationHandler.isZoomed) {
                scaleAndTranslationHandler.reset()
            } else {
                scaleAndTranslationHandler.scale(DOUBLE_TAP_SCALE, e.x, e.y)
            }
            applyTransform()
            zoomDetectionListener?.onZoomDetected(ZoomDetectionListener.GestureType.DOUBLE_TAP)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At 1x the clamp allows no offset, so panning would do nothing; the scroll is left
            // unhandled.
            if (!scaleAndTranslationHandler.isZoomed) {
                return false
            }
            // The distances are the previous position minus the current one, so they are negated.
            // A finger moving 10 px right gives distanceX −10, which shifts the content +10.
            scaleAndTranslationHandler.translate(-distanceX, -distanceY)
            applyTransform()
            return true
        }
    })

    init {
        // Listening to its own texture routes the surface callbacks below to this view.
        surfaceTextureListener = this
    }

    override fun getSurface(): Surface? = videoSurface

    override fun setSurfaceAvailableRunnable(runnable: Runnable?) {
        // If the surface already exists, the runnable runs at once and nothing is kept pending;
        // otherwise it waits, and a null clears any waiting one.
        if (runnable != null && videoSurface != null) {
            surfaceAvailableRunnable = null
            runnable.run()
        } else {
            surfaceAvailableRunnable = runnable
        }
    }

    override fun setMediaSize(width: Int, height: Int) {
        scaleAndTranslationHandler.setMediaSize(width, height)
        applyTransform()
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        AxisLog.v("Video surface available $width x $height")
        // The surface is created before the waiting runnable runs, so that runnable can get it
        // from getSurface.
        videoSurface = Surface(surfaceTexture)
        scaleAndTranslationHandler.setViewSize(width, height)
        applyTransform()
        // The runnable is taken and cleared before it runs, so each one set runs only once.
        val runnable = surfaceAvailableRunnable
        surfaceAvailableRunnable = null
        runnable?.run()
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        scaleAndTranslationHandler.setViewSize(width, height)
        applyTransform()
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        videoSurface?.release()
        videoSurface = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) = Unit

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The custom detector, the pinch detector and the tap/scroll detector see each event in
        // that order. Their results are ignored and true is returned, so this view keeps the whole
        // gesture.
        customGestureDetector?.onTouchEvent(event)
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        when (event.actionMasked) {
            // The touch-end callbacks fire only after the detectors have seen the event.
            MotionEvent.ACTION_UP -> motionActionListener?.motionUp()
            MotionEvent.ACTION_CANCEL -> motionActionListener?.motionCancel()
        }
        return true
    }

    fun setOnTapListener(listener: OnTapListener?) {
        onTapListener = listener
    }

    fun setCustomGestureDetector(detector: GestureDetector?) {
        customGestureDetector = detector
    }

    fun attachMotionActionListener(listener: MotionActionListener) {
        motionActionListener = listener
    }

    fun detachMotionActionListener() {
        motionActionListener = null
    }

    fun attachZoomDetectionListener(listener: ZoomDetectionListener) {
        zoomDetectionListener = listener
    }

    fun detachZoomDetectionListener() {
        zoomDetectionListener = null
    }

    fun resetZoomLevel() {
        scaleAndTranslationHandler.reset()
        applyTransform()
    }

    /**
     * Back to the unzoomed, empty view.
     */
    fun resetTexture() {
        resetZoomLevel()
        clearFrame()
    }

    /**
     * Paints the view black; not possible while a decoder draws on it.
     */
    fun clearFrame() {
        // If the lock fails or returns null, the frame is left as it is.
        val canvas = try {
            lockCanvas()
        } catch (e: RuntimeException) {
            null
        } ?: return
        canvas.drawColor(Color.BLACK)
        unlockCanvasAndPost(canvas)
    }

    /**
     * TextureView's copy of the current content at view size, or null when the texture isn't
     * ready.
     */
    fun takeSnapshotFromLastFrame(): Bitmap? = bitmap

    /**
     * Saves the frame on screen, at the video's own resolution where the view is smaller, to the
     * media store.
     */
    internal fun takeSnapshot(mediaHelper: MediaHelper, fileName: String,
                     listener: SaveVideoSnapshotTask.SaveVideoSnapshotTaskListener?) {
        SaveVideoSnapshotTask(context, mediaHelper, fileName, this, scaleAndTranslationHandler, listener).saveSnapshot()
    }

    private fun applyTransform() {
        // A fresh matrix is built from the handler each time; before the view has a size, it is
        // the identity.
        setTransform(scaleAndTranslationHandler.getMatrix())
    }

    private companion object {
        /**
         * A double tap zooms to 2x, inside the handler's range of 1x to 4x.
         */
        const val DOUBLE_TAP_SCALE = 2f
    }
}
