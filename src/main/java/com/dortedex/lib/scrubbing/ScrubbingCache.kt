/*
 * Caches scrub frames in one-second slots so that nearby requests reuse the frame a source
 * returned for a neighbouring time. A stored frame fills every empty slot between its requested
 * and recorded second, and lookups fall back to the nearest known slot within precision seconds.
 * Slots resolve to frames through TimestampsToFramesMappingCache, whose LRU is keyed by recorded
 * second, while the skip-list set of slot seconds drives the neighbour searches. All access is
 * serialised on one lock shared by every instance.
 */
package com.dortedex.lib.scrubbing

import android.util.LongSparseArray
import android.util.LruCache
import com.dortedex.lib.log.AxisLog
import com.dortedex.lib.scrubbing.extensions.toSecs
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.TimeUnit

open class ScrubbingCache(private val maxLimit: Int = CACHE_MAX_LIMIT, initialPrecision: Int = DEFAULT_INITIAL_PRECISION_S) : CacheProvider {

    private val storage = TimestampsToFramesMappingCache(maxLimit)
    private val timestamps = ConcurrentSkipListSet<Long>()

    /**
     * Search radius in seconds for nearest-slot lookups and the base step for gap scanning,
     * clamped to 0..60; 0 means exact slots only.
     */
    var precision = initialPrecision
        private set(value) {
            field = value.coerceIn(0, MAX_PRECISION_S)
        }

    override fun storeFrames(map: Map<Long, ScrubFrame>) {
        super<CacheProvider>.storeFrames(map)
    }

    /**
     * Walks from the requested second toward the recorded second, inclusive, filling empty slots;
     * e.g. requested 12 s and recorded 9 s visit 12, 11, 10, 9. The first occupied slot ends the
     * walk. It and neighbouring slots are repointed only when the new frame is a delta request and
     * the occupant was not recorded in that very second.
     */
    override fun storeFrame(timestamp: Long, frame: ScrubFrame) {
        val requestedTime = timestamp.toSecs()
        val recordedTime = frame.data.timestamp.toSecs()

        val searchTime = if (recordedTime < requestedTime) { requestedTime.downTo(recordedTime) } else { requestedTime..recordedTime }

        synchronized(storageLock) {
            for (time in searchTime) {
                val frameInCache = storage.get(time)
                if (frameInCache != null) {
                    if (frame.data.requestDeltaFrame && frameInCache.data.timestamp.toSecs() != time) {
                        putFrame(time, frame)
                        replaceLaterSlots(time, frame)
                        replaceEarlierSlots(time, frame)
                    }
                    break
                } else {
                    if (recordedTime < requestedTime) {
                        fillEmptyInBetweenEarlierSlot(time, frame)
                    } else {
                        fillEmptyInBetweenLaterSlot(time, frame)
                    }
                }
            }
        }
        AxisLog.d("Number scrub frames stored: ${storage.size()}, timestamps stored: ${timestamps.size}")
    }

    /**
     * A miss falls back to the nearest known slot within precision. A slot whose frame the LRU has
     * evicted is dropped from timestamps and the search repeats. The loop ends on a hit or when no
     * slot is in range. With precision 0 a miss returns null at once.
     */
    override fun getFrame(timestamp: Long): ScrubFrame? {
        synchronized(storageLock) {
            val requestedTime: Long = TimeUnit.MILLISECONDS.toSeconds(timestamp)

            val frameAtPrecision = storage[requestedTime]
            if (frameAtPrecision != null) return frameAtPrecision

            while (precision != 0) {
                val nearestTime = findNearestTimestamp(requestedTime) ?: return null
                val frame = storage[nearestTime]
                if (frame != null) return frame

                timestamps.remove(nearestTime)
            }
        }
        return null
    }

    override fun clearCache() {
        synchronized(storageLock) {
            storage.evictAll()
            timestamps.clear()
        }
    }

    /**
     * One precision second per 360 visible seconds: 3600 s gives 10, 36000 s is clamped to 60,
     * under 360 s gives 0.
     */
    fun adaptPrecision(visibleSeconds: Int) {
        precision = visibleSeconds / PRECISION_FACTOR_S
    }

    /**
     * Returns millisecond times without a frame, stepped by max(precision,1)*max(spacing,1)
     * seconds. It scans down from the clamped origin to earliest and up from origin plus one step
     * to latest, with each direction capped at maxLimitPerDirection. E.g. precision 10, spacing 2,
     * origin 100 s and earliest 40 s check 100, 80, 60, 40.
     */
    fun getEmptyTimeSlotsInRange(earliestTimestamp: Long, latestTimestamp: Long, originateFromTimestamp: Long, maxLimitPerDirection: Int, spacing: Int = 1): Set<Long> {
        val earliestSecs = TimeUnit.MILLISECONDS.toSeconds(earliestTimestamp)
        val latestSecs = TimeUnit.MILLISECONDS.toSeconds(latestTimestamp)
        // If originated from a higher value than the eventual absolute or logical end we still want to start measuring from the end
        val originTimestamp = originateFromTimestamp.coerceIn(earliestTimestamp, latestTimestamp)
        val originSecs = TimeUnit.MILLISECONDS.toSeconds(originTimestamp)
        val missingTimeStamps = HashSet<Long>()

        // Use a larger 'step' between frames if the client requests a larger spacing
        val baseSecs = precision.coerceAtLeast(1)
        val factorSecs = spacing.coerceAtLeast(1)
        val requestedPrecisionInSecs = (baseSecs * factorSecs).toLong()

        synchronized(storageLock) {
            var backwardCount = 0
            // Request any potentially missing frames backwards from originate position
            for (timeSecs in originSecs downTo earliestSecs step requestedPrecisionInSecs) {
                if (backwardCount >= maxLimitPerDirection) break
                if (!hasFrame(timeSecs)) {
                    missingTimeStamps.add(TimeUnit.SECONDS.toMillis(timeSecs))
                    backwardCount++
                }
            }

            var forwardCount = 0
            // Request any potentially missing frames forward from originate position
            for (timeSecs in (originSecs + requestedPrecisionInSecs)..latestSecs step requestedPrecisionInSecs) {
                if (forwardCount >= maxLimitPerDirection) break
                if (!hasFrame(timeSecs)) {
                    missingTimeStamps.add(TimeUnit.SECONDS.toMillis(timeSecs))
                    forwardCount++
                }
            }
        }

        return missingTimeStamps
    }

    /**
     * A slot counts as covered if it or any known slot within precision is recorded; unlike
     * getFrame, this does not check that the nearby slot's frame is still in the LRU.
     */
    private fun hasFrame(timestampSeconds: Long): Boolean {
        synchronized(storageLock) {
            val frameAtPrecision = storage[timestampSeconds]
            if (frameAtPrecision != null) return true

            val nearestTimestamp = findNearestTimestamp(timestampSeconds)
            if (nearestTimestamp != null) return true
        }
        return false
    }

    /* Stores the given ScrubFrame at the time slot "timeSecs" and records that slot
       among the known timestamps. */
    private fun putFrame(timeSecs: Long, frame: ScrubFrame) {
        synchronized(storageLock) {
            storage.put(timeSecs, frame)
            timestamps.add(timeSecs)
        }
    }

    /**
     * Walks up over known slots, repointing each slot whose frame was recorded before timeSlotSecs
     * to the new frame. It stops at the first slot that was not, or once higher returns
     * NO_HIGHER_TIMESTAMP.
     */
    private fun replaceLaterSlots(timeSlotSecs: Long, frame: ScrubFrame) {
        var later = higher(timeSlotSecs)
        var frameAtLater = storage[later]
        while (frameAtLater != null && frameAtLater.data.timestamp.toSecs() < timeSlotSecs) {
            putFrame(later, frame)

            later = higher(later)
            frameAtLater = storage[later]
        }
    }

    /**
     * Downward counterpart of replaceLaterSlots: repoints lower slots whose frame was recorded
     * after timeSlotSecs.
     */
    private fun replaceEarlierSlots(timeSlotSecs: Long, frame: ScrubFrame) {
        var earlier = lower(timeSlotSecs)
        var frameAtEarlier = storage[earlier]
        while (frameAtEarlier != null && frameAtEarlier.data.timestamp.toSecs() > timeSlotSecs) {
            putFrame(earlier, frame)

            earlier = lower(earlier)
            frameAtEarlier = storage[earlier]
        }
    }

    /**
     * Used while walking down from a later request. If the next lower known slot holds a
     * delta-request frame recorded after the new frame's second, that frame fills the slot;
     * otherwise the new frame does.
     */
    private fun fillEmptyInBetweenEarlierSlot(emptySlotSecs: Long, frame: ScrubFrame) {
        val foundTimestamp = frame.data.timestamp.toSecs()
        val earlierEmptySlotSecs = lower(emptySlotSecs)
        val frameAtEarlier = storage[earlierEmptySlotSecs]
        if (frameAtEarlier != null) {
            if (frameAtEarlier.data.requestDeltaFrame && frameAtEarlier.data.timestamp.toSecs() > foundTimestamp) {
                putFrame(emptySlotSecs, frameAtEarlier)
            } else {
                putFrame(emptySlotSecs, frame)
            }
        } else {
            putFrame(emptySlotSecs, frame)
        }
    }

    /**
     * Upward counterpart: a delta-request frame at the next higher known slot, recorded before the
     * new frame's second, fills the slot instead of the new frame.
     */
    private fun fillEmptyInBetweenLaterSlot(emptySlotSecs: Long, frame: ScrubFrame) {
        val foundTimestamp = frame.data.timestamp.toSecs()
        val laterEmptySlotSecs = higher(emptySlotSecs)
        val frameAtLater = storage[laterEmptySlotSecs]
        if (frameAtLater != null) {
            if (frameAtLater.data.requestDeltaFrame && frameAtLater.data.timestamp.toSecs() < foundTimestamp) {
                putFrame(emptySlotSecs, frameAtLater)
            } else {
                putFrame(emptySlotSecs, frame)
            }
        } else {
            putFrame(emptySlotSecs, frame)
        }
    }

    /**
     * The earlier neighbour wins ties and must lie in [t - precision, t); the later one must lie
     * in (t, t + precision]. E.g. precision 10, t 50, known 44 and 57: 6 <= 7 and 44 is in 40..49,
     * so 44 is returned; with 38 and 57, the earlier branch fails and 57 in 51..60 is returned.
     */
    private fun findNearestTimestamp(timestampSeconds: Long): Long? {
        synchronized(storageLock) {
            val earliestVicinity = timestampSeconds - precision
            val latestVicinity = timestampSeconds + precision
            val earlier = lower(timestampSeconds)
            val later = higher(timestampSeconds)

            when {
                earlier != NO_LOWER_TIMESTAMP && (timestampSeconds - earlier) <= (later - timestampSeconds) && earlier in earliestVicinity..<timestampSeconds -> return earlier
                later in (timestampSeconds + 1)..latestVicinity -> return later
            }
        }
        return null
    }

    private fun lower(timestampSeconds: Long): Long {
        return timestamps.lower(timestampSeconds) ?: NO_LOWER_TIMESTAMP
    }

    private fun higher(timestampSeconds: Long): Long {
        return timestamps.higher(timestampSeconds) ?: NO_HIGHER_TIMESTAMP
    }

    /**
     * Many slots can point at one recorded second, so maxLimit counts distinct recorded frames,
     * not slots. LRU evictions leave timestampMapping untouched, so get can find a mapping yet
     * return null.
     */
    private class TimestampsToFramesMappingCache(maxLimit: Int) {
        private val framesCache = LruCache<Long, ScrubFrame>(maxLimit)  // Mapping between found timestamps and frames
        private val timestampMapping = LongSparseArray<Long>()          // Mapping between requested timestamps and found timestamps

        fun put(timeslotSecs: Long, frame: ScrubFrame) {
            val foundTimestamp = frame.data.timestamp.toSecs()
            timestampMapping.put(timeslotSecs, foundTimestamp)
            framesCache.put(foundTimestamp, frame)
        }

        operator fun get(timeslotSecs: Long): ScrubFrame? {
            val foundTimestamp = timestampMapping.get(timeslotSecs)
            return if (foundTimestamp != null) framesCache.get(foundTimestamp) else null
        }

        fun size(): Int = framesCache.size()

        fun evictAll() {
            framesCache.evictAll()
            timestampMapping.clear()
        }
    }

    companion object {
        /**
         * Lives in the companion, so one lock guards every ScrubbingCache instance; JVM monitors
         * are reentrant, so the nested synchronized blocks in the helpers do not block the same
         * thread.
         */
        private val storageLock = Any()
        private const val CACHE_MAX_LIMIT = 1000
        private const val PRECISION_FACTOR_S = 360
        private const val DEFAULT_INITIAL_PRECISION_S = 10
        private const val MAX_PRECISION_S = 60
        private const val NO_LOWER_TIMESTAMP = -1L
        private const val NO_HIGHER_TIMESTAMP = Long.MAX_VALUE / 1000L
    }
}
