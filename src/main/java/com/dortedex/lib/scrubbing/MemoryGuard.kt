package com.dortedex.lib.scrubbing

import com.dortedex.lib.log.AxisLog

/**
 * Clears the cache when the share of the heap still free falls below the threshold (0..1).
 */
internal class MemoryGuard(private val cache: CacheProvider, private val threshold: Double,
                           private val runtime: Runtime = Runtime.getRuntime()) {

    fun guard() {
        val used = runtime.totalMemory() - runtime.freeMemory()
        val freeShare = (runtime.maxMemory() - used).toDouble() / runtime.maxMemory()
        if (freeShare < threshold) {
            AxisLog.d("Free memory share $freeShare below $threshold, clearing scrub cache.")
            cache.clearCache()
        }
    }
}
