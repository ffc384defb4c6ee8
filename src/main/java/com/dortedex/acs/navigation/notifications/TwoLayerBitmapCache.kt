/*
 * Keeps a small LruCache of bitmaps in front of a larger LruCache of byte arrays under the same
 * keys; a bitmap evicted from the front is decoded again from its bytes on the next get.
 */
package com.dortedex.acs.navigation.notifications

import android.graphics.Bitmap
import android.util.LruCache
import com.dortedex.acs.extensions.toBitmap

class TwoLayerBitmapCache(
    bitmapCacheMaxSize: Int = BITMAP_CACHE_MAX_SIZE,
    byteArrayCacheMaxSize: Int = BYTEARRAY_CACHE_MAX_SIZE
) {

    /**
     * A plain LruCache counts each entry as size one, so the defaults hold 20 bitmaps and 200 byte
     * arrays.
     */
    private val bitmapCache = LruCache<String, Bitmap>(bitmapCacheMaxSize)
    private val byteArrayCache = LruCache<String, ByteArray>(byteArrayCacheMaxSize)

    fun get(key: String): Bitmap? {
        return bitmapCache.get(key)
            ?: byteArrayCache.get(key)?.let { storeInBitmapCache(key = key, byteArray = it) }
    }

    fun put(key: String, byteArray: ByteArray): Bitmap {
        byteArrayCache.put(key, byteArray)
        return storeInBitmapCache(key, byteArray)
    }

    private fun storeInBitmapCache(key: String, byteArray: ByteArray): Bitmap {
        // When conversion yields null, a shared 1x1 placeholder is cached so the key still returns
        // a bitmap.
        val bitmap = byteArray.toBitmap() ?: emptyBitmap
        bitmapCache.put(key, bitmap)
        return bitmap
    }

    private companion object {
        const val BITMAP_CACHE_MAX_SIZE = 20
        const val BYTEARRAY_CACHE_MAX_SIZE = 200
        val emptyBitmap: Bitmap by lazy {
            Bitmap.createBitmap(
                /* width = */ 1,
                /* height = */ 1,
                /* config = */ Bitmap.Config.ALPHA_8
            )
        }
    }
}
