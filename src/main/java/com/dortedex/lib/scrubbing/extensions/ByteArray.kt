/*
 * Decodes nullable image bytes to a Bitmap, and null input gives null.
 */
package com.dortedex.lib.scrubbing.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory

fun ByteArray?.toBitmap(): Bitmap? {
    return if (this != null) {
        BitmapFactory.decodeByteArray(this, 0, this.size)
    } else {
        null
    }
}
