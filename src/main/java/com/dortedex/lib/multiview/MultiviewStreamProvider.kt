package com.dortedex.lib.multiview

import com.dortedex.lib.multiview.stream.StreamViewResource

/** A list of streams for a multiview: the resource and the info of each position. */
interface MultiviewStreamProvider {
    fun getStreamViewResource(position: Int): StreamViewResource
    fun getStreamInfo(position: Int): ViewItemInfo
    fun size(): Int
}
