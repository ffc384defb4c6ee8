package com.dortedex.lib.streaming.ui

import android.graphics.Matrix

/**
 * Works out how the video is laid in its view: fitted whole and centred, then zoomed (1x to
 * [MAX_SCALE]x) about a focus point and panned, never leaving the view's edges uncovered when
 * zoomed in.
 */
class ScaleAndTranslationHandler {
    var mediaWidth = 0
        private set
    var mediaHeight = 0
        private set
    private var viewWidth = 0
    private var viewHeight = 0

    var scale = 1f
        private set
    private var translationX = 0f
    private var translationY = 0f

    val isZoomed: Boolean
        get() = scale > 1f

    fun setMediaSize(width: Int, height: Int) {
        mediaWidth = width
        mediaHeight = height
    }

    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        clampTranslation()
    }

    /**
     * Zooms by [factor] about the view point ([focusX], [focusY]).
     */
    fun scale(factor: Float, focusX: Float, focusY: Float) {
        val newScale = (scale * factor).coerceIn(1f, MAX_SCALE)
        val applied = newScale / scale
        translationX = focusX - (focusX - translationX) * applied
        translationY = focusY - (focusY - translationY) * applied
        scale = newScale
        clampTranslation()
    }

    fun translate(dx: Float, dy: Float) {
        translationX += dx
        translationY += dy
        clampTranslation()
    }

    fun reset() {
        scale = 1f
        translationX = 0f
        translationY = 0f
    }

    /**
     * The transform for a TextureView, which stretches its content to the whole view at first.
     */
    fun getMatrix(): Matrix {
        val matrix = Matrix()
        if (viewWidth == 0 || viewHeight == 0) {
            return matrix
        }
        val (fitX, fitY) = fitScale()
        matrix.setScale(fitX, fitY, viewWidth / 2f, viewHeight / 2f)
        matrix.postScale(scale, scale)
        matrix.postTranslate(translationX, translationY)
        return matrix
    }

    /**
     * Share of the view's width and height that the fitted video covers.
     */
    private fun fitScale(): Pair<Float, Float> {
        if (mediaWidth == 0 || mediaHeight == 0) {
            return Pair(1f, 1f)
        }
        val viewRatio = viewWidth.toFloat() / viewHeight
        val mediaRatio = mediaWidth.toFloat() / mediaHeight
        return if (mediaRatio > viewRatio) Pair(1f, viewRatio / mediaRatio) else Pair(mediaRatio / viewRatio, 1f)
    }

    private fun clampTranslation() {
        // Zoomed content spans viewSize * scale; it may move by at most the part that overflows.
        val minX = viewWidth * (1 - scale)
        val minY = viewHeight * (1 - scale)
        translationX = translationX.coerceIn(minX, 0f)
        translationY = translationY.coerceIn(minY, 0f)
    }

    companion object {
        const val MAX_SCALE = 4f
    }
}
