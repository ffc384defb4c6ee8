package com.dortedex.acs.extensions

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Use this to convert a ByteArray to a Bitmap.
 *
 * @return Bitmap or null
 */
internal fun ByteArray?.toBitmap(): Bitmap? =
    if (this != null) BitmapFactory.decodeByteArray(this, 0, this.size) else null
