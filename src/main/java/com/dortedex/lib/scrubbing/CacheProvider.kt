package com.dortedex.lib.scrubbing

/**
 * Keeps scrub frames by the time, in milliseconds, they were asked for.
 */
interface CacheProvider {
    fun storeFrames(map: Map<Long, ScrubFrame>) {
        map.forEach { (timestamp, frame) -> storeFrame(timestamp, frame) }
    }

    fun storeFrame(timestamp: Long, frame: ScrubFrame)

    fun getFrame(timestamp: Long): ScrubFrame?

    fun clearCache()
}
