/*
 * Pairs a captured bitmap image with its timestamp.
 */
package com.dortedex.acs.data

import android.graphics.Bitmap

data class Snapshot(val timestamp: Long,
                    val bitmap: Bitmap)
