package com.dortedex.lib.multiview.stream

import androidx.annotation.ColorInt

/** The colours of a stream tile, and how strongly a snapshot behind a live stream shows. */
class StreamViewColors(
    @ColorInt itemBackgroundColor: Int,
    @ColorInt itemErrorTextColor: Int,
    @ColorInt itemInfoTextColor: Int,
    @ColorInt itemNameTextColor: Int,
    @ColorInt itemProgressColor: Int,
    @ColorInt itemNameTextShadowColor: Int,
    snapshotAlpha: Float,
) {
    @ColorInt val itemBackgroundColor: Int = itemBackgroundColor
    @ColorInt val itemErrorTextColor: Int = itemErrorTextColor
    @ColorInt val itemInfoTextColor: Int = itemInfoTextColor
    @ColorInt val itemNameTextColor: Int = itemNameTextColor
    @ColorInt val itemProgressColor: Int = itemProgressColor
    @ColorInt val itemNameTextShadowColor: Int = itemNameTextShadowColor
    val snapshotAlpha: Float = snapshotAlpha
}
