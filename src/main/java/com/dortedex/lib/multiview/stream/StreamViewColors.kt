package com.dortedex.lib.multiview.stream

import androidx.annotation.ColorInt

/** The colours of a stream tile, and how strongly a snapshot behind a live stream shows. */
class StreamViewColors(
    @ColorInt itemBackgroundName: Int,
    @ColorInt itemErrorTextName: Int,
    @ColorInt itemInfoTextName: Int,
    @ColorInt itemNameTextName: Int,
    @ColorInt itemProgressName: Int,
    @ColorInt itemNameTextShadowName: Int,
    itemSnapshotAlphaCurrent: Float,
) {
    @ColorInt val itemBackgroundColor: Int = itemBackgroundName
    @ColorInt val itemErrorTextColor: Int = itemErrorTextName
    @ColorInt val itemInfoTextColor: Int = itemInfoTextName
    @ColorInt val itemNameTextColor: Int = itemNameTextName
    @ColorInt val itemProgressColor: Int = itemProgressName
    @ColorInt val itemNameTextShadowColor: Int = itemNameTextShadowName
    val snapshotAlpha: Float = itemSnapshotAlphaCurrent
}
