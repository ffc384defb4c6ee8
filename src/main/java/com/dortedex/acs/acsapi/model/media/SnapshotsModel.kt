/*
 * Decodes a snapshot's Base64 image string into raw bytes using Android's decoder.
 */
package com.dortedex.acs.acsapi.model.media

import android.util.Base64

fun SnapshotModel.decodeImage(): ByteArray = Base64.decode(imageData, Base64.DEFAULT)
