/*
 * Holds recently fetched bitmaps in memory in an LRU cache keyed by string, with its size limit
 * and entry sizes both counted in bytes. Each bitmap is stored with its insertion time. On read,
 * getBitmap first removes the entry if it is older than the timeout and only then looks it up, so
 * a stale bitmap is never returned.
 */
package com.dortedex.acs.application

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.util.LruCache

import com.dortedex.acs.data.Snapshot

class SnapshotCache private constructor(context: Context) : LruCache<String, Snapshot>(calculateCacheSize(context)) {

    companion object {
        /**
         * The timeout is 60 000 ms (one minute).
         */
        private const val CACHE_TIMEOUT_MILLIS = 60 * 1000

        private val instanceLock = Any()

        @Volatile
        private var instance: SnapshotCache? = null

        fun getInstance(): SnapshotCache {
            instance?.let { return it }
            synchronized(instanceLock) {
                instance?.let { return it }
                val newInstance = SnapshotCache(AcsApplication.getContext())
                instance = newInstance
                return newInstance
            }
        }

        private fun calculateCacheSize(context: Context): Int {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val largeHeap = context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP != 0
            var memoryClass = activityManager.memoryClass
            if (largeHeap) {
                memoryClass = activityManager.largeMemoryClass
            }

            // For example, a memory class of 256 MB gives 268 435 456 / 7 = 38 347 922 bytes,
            // about 36.6 MB.
            return 1024 * 1024 * memoryClass / 7
        }
    }

    fun addSnapshotToMemoryCache(key: String, bitmap: Bitmap) {
        put(key, Snapshot(System.currentTimeMillis(), bitmap))
    }

    fun getBitmap(key: String): Bitmap? {
        validateSnapshot(key)
        return get(key)?.bitmap
    }

    /**
     * Counting each entry by its bitmap's byteCount makes the byte-based maxSize from
     * calculateCacheSize the limit.
     */
    override fun sizeOf(key: String, snapshot: Snapshot): Int {
        return snapshot.bitmap.byteCount
    }

    private fun validateSnapshot(key: String) {
        // This get also moves the entry to the most recently used end of the LRU order.
        val snapshot = get(key)
        if (snapshot == null) {
            return
        } else {
            // The comparison is strict, so an entry exactly 60 000 ms old is still kept.
            if (System.currentTimeMillis() - snapshot.timestamp > CACHE_TIMEOUT_MILLIS) {
                remove(key)
            }
        }
    }
}
