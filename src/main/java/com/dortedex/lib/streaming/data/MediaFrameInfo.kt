package com.dortedex.lib.streaming.data

import com.dortedex.mobileapps.rtspclient.lib.MediaFrame

/**
 * Stores data for a media frame.
 */
data class MediaFrameInfo(
    val mediaFrame: MediaFrame,
    val frameIndex: Int,
    val isIFrame: Boolean
)
