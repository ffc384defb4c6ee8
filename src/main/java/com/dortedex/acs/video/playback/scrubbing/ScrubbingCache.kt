/*
 * Caches scrub frames keyed by whole seconds and returns either the exact second or the closest
 * stored second within a tolerance window. An LruCache holds the frames while a sorted concurrent
 * set records the stored seconds. Seconds whose frames were evicted stay in the set until getFrame
 * finds them empty and removes them. adaptPrecision sets the tolerance from the visible time span.
 */
package com.dortedex.acs.video.playback.scrubbing

import android.util.LruCache
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.CacheProvider
import com.dortedex.lib.scrubbing.ScrubFrame
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.TimeUnit

class ScrubbingCache(private val maxLimit: Int = CACHE_MAX_LIMIT) : CacheProvider {

    /**
     * LruCache counts entries by default, so maxLimit is a number of frames.
     */
    private val storage: LruCache<Long, ScrubFrame> = LruCache(maxLimit)
    private val timestamps: ConcurrentSkipListSet<Long> = ConcurrentSkipListSet()
    /**
     * Tolerance in seconds. It stays 10 until adaptPrecision runs, and 0 turns off nearest-frame
     * matching.
     */
    private var precision = DEFAULT_INITIAL_PRECISION_S

    private fun setPrecision(value: Int) {
        precision = value.coerceIn(0..MAX_PRECISION_S)
    }

    override fun storeFrame(timestamp: Long, frame: ScrubFrame) {
        // Frames at 1000 ms and 1999 ms share key 1, so the later store replaces the earlier one.
        val timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(timestamp)
        storage.put(timestampSeconds, frame)
        timestamps.add(timestampSeconds)
        AxisLog.d("Number scrub frames stored: ${storage.size()}")
    }

    override fun getFrame(timestamp: Long): ScrubFrame? {
        val timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(timestamp)
        return storage[timestampSeconds] ?: if (precision == 0) null else {
            var frame: ScrubFrame?
            // Drop timestamps whose frames were evicted until a stored neighbour is found
            do {
                // Each stale neighbour is removed before the next search, so the loop ends once a
                // live frame is found or no candidate is left in range.
                val tsNearest = findNearestTimeStamp(timestampSeconds) ?: return null
                frame = storage[tsNearest]
                frame ?: timestamps.remove(tsNearest)
            } while (frame == null)
            frame
        }
    }

    private fun findNearestTimeStamp(timestampSeconds: Long): Long? {
        val floorLimit = timestampSeconds - precision
        val ceilingLimit = timestampSeconds + precision
        // The fallback values put a missing side far away, so it loses the distance comparison
        // below.
        val tsBefore = timestamps.floor(timestampSeconds) ?: NO_FLOOR_TIMESTAMP
        val distTsBefore = timestampSeconds - tsBefore
        val tsAfter = timestamps.ceiling(timestampSeconds) ?: NO_CEILING_TIMESTAMP
        val distTsAfter = tsAfter - timestampSeconds
        // Ties prefer the earlier second. At 100 with precision 10, neighbours 95 and 105 give 95,
        // and 85 and 104 give 104. A lone 80 gives null because it is below 90.
        return if (distTsBefore <= distTsAfter) {
            if (floorLimit <= tsBefore && tsBefore < timestampSeconds) tsBefore else null
        } else {
            if (timestampSeconds + 1 <= tsAfter && tsAfter <= ceilingLimit) tsAfter else null
        }
    }

    override fun clearCache() {
        storage.evictAll()
        timestamps.clear()
    }

    fun adaptPrecision(visibleSeconds: Int) {
        // 3600 visible seconds give 10, 86400 give 240, which is clamped to 60, and anything under
        // 360 gives 0.
        setPrecision(visibleSeconds / PRECISION_FACTOR_S)
    }

    companion object {
        private const val CACHE_MAX_LIMIT = 1000
        private const val NO_FLOOR_TIMESTAMP: Long = -1L
        private const val NO_CEILING_TIMESTAMP: Long = 9223372036854775L
        private const val DEFAULT_INITIAL_PRECISION_S = 10
        private const val PRECISION_FACTOR_S = 360
        private const val MAX_PRECISION_S = 60
    }
}
