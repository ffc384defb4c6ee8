package com.dortedex.acs.common

import android.graphics.Bitmap
import android.util.LruCache
import com.dortedex.acs.extensions.toBitmap

/**
 * We store pictures:
 * 1. as bitmaps in bitmapCache
 * 2. as ByteArray in byteArrayCache
 *
 * The byteArrayCache holds more entries than the bitmapCache, so a bitmap that was
 * dropped from the bitmapCache can be decoded again from its bytes. LruCache is
 * clearing itself when the limit is reached.
 *
 * If the bytes cannot be decoded, a 1x1 empty bitmap is stored instead.
 */

class TwoLayerBitmapCache(
    bitmapCacheMaxSize: Int = BITMAP_CACHE_MAX_SIZE,
    byteArrayCacheMaxSize: Int = BYTEARRAY_CACHE_MAX_SIZE
) {
    /**
     * With the default sizeOf, LruCache counts entries, not bytes. So the limits are 20 bitmaps
     * and 200 byte arrays.
     */
    private val bitmapCache: LruCache<String, Bitmap> = LruCache(bitmapCacheMaxSize)
    private val byteArrayCache: LruCache<String, ByteArray> = LruCache(byteArrayCacheMaxSize)

    fun get(key: String): Bitmap? =
        bitmapCache.get(key) ?: byteArrayCache.get(key)?.let {
            // A hit in the byte layer is decoded again and put back into the bitmap layer.
            storeInBitmapCache(key, it)
        }

    fun put(key: String, byteArray: ByteArray): Bitmap {
        // The bytes are stored before decoding, so they stay cached even if decoding fails.
        byteArrayCache.put(key, byteArray)
        return storeInBitmapCache(key, byteArray)
    }

    private fun storeInBitmapCache(key: String, byteArray: ByteArray): Bitmap {
        // Bytes that cannot be decoded map to the shared 1x1 bitmap. A stored key therefore still
        // returns a non-null bitmap.
        val bitmap = byteArray.toBitmap() ?: emptyBitmap
        bitmapCache.put(key, bitmap)
        return bitmap
    }

    companion object {
        private const val BYTEARRAY_CACHE_MAX_SIZE = 200
        private const val BITMAP_CACHE_MAX_SIZE = 20
        /**
         * Created lazily, and one instance is shared by every cache.
         */
        private val emptyBitmap: Bitmap by lazy {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
    }
}
