/*
 * Stores and looks up media profiles through a ContentResolver, with one row per combination of
 * system id, camera id and quality level. All three operations select rows with the same
 * three-part key, passing the arguments in that order. Saving updates when exactly one row matches
 * and inserts otherwise. Reading returns the first match or null, and deleting reports success
 * only when exactly one row is removed.
 */
package com.dortedex.acs.database

import android.content.ContentResolver
import android.content.ContentValues

import com.dortedex.acs.Contract
import com.dortedex.acs.data.MediaProfile
import com.dortedex.acs.data.QualityLevel
import com.dortedex.acs.data.VideoResolution
import com.dortedex.lib.log.AxisLog

import kotlin.jvm.JvmStatic

object MediaProfileDatabaseHelper {
    /**
     * Argument order is system id, camera id, integer quality level, and every caller builds its
     * array to match.
     */
    private const val UNIQUE_SELECTION = "system_id= ? AND camera_id= ? AND quality_level= ? "

    @JvmStatic
    fun save(contentResolver: ContentResolver, mediaProfile: MediaProfile): Boolean {
        // Locks the MediaProfile class object. Unlike get, save is not marked @Synchronized, so it
        // does not take this helper's lock.
        synchronized(mediaProfile.javaClass) {

            val whereArgs = arrayOf(mediaProfile.systemId.toString(), mediaProfile.cameraId, mediaProfile.intQualityLevel.toString())
            val cv = ContentValues().apply {
                put("system_id", mediaProfile.systemId)
                put("camera_id", mediaProfile.cameraId)
                put("quality_level", mediaProfile.intQualityLevel)
                put("video_encoding", mediaProfile.intVideoEncoding)
                put("fps", mediaProfile.frameRate)
                put("resolution_width", mediaProfile.resolution.width)
                put("resolution_height", mediaProfile.resolution.height)
            }

            // Stays zero when the query returns a null cursor, which sends the save to insert.
            var rowCount = 0
            contentResolver.query(Contract.MEDIA_PROFILE.CONTENT_URI, null, UNIQUE_SELECTION, whereArgs, null)?.use { cursor ->
                rowCount = cursor.count
            }

            // Zero or several matches both lead to an insert; an update counts as success only if
            // exactly one row changed.
            if (rowCount == 1) {
                if (contentResolver.update(Contract.MEDIA_PROFILE.CONTENT_URI, cv, UNIQUE_SELECTION, whereArgs) != 1) {
                    AxisLog.e("Error updating Media Profile in Content Provider.")
                    return false
                }
            } else {
                if (contentResolver.insert(Contract.MEDIA_PROFILE.CONTENT_URI, cv) == null) {
                    AxisLog.e("Error inserting Media Profile in Content Provider.")
                    return false
                }
            }
            return true
        }
    }

    @JvmStatic
    @Synchronized
    fun get(systemId: Long, cameraId: String, qualityLevel: QualityLevel, contentResolver: ContentResolver): MediaProfile? {
        // The enum's integer value serves both as the query argument and as the quality level
        // stored in the returned profile.
        val intQualityLevel = qualityLevel.value

        contentResolver.query(Contract.MEDIA_PROFILE.CONTENT_URI, null, UNIQUE_SELECTION, arrayOf(systemId.toString(), cameraId, intQualityLevel.toString()), null)
                ?.use { cursor ->
            if (cursor.moveToFirst()) {
                val videoEncoding = cursor.getInt(cursor.getColumnIndexOrThrow("video_encoding"))
                val fps = cursor.getInt(cursor.getColumnIndexOrThrow("fps"))
                val resWidth = cursor.getInt(cursor.getColumnIndexOrThrow("resolution_width"))
                val resHeight = cursor.getInt(cursor.getColumnIndexOrThrow("resolution_height"))
                return MediaProfile(systemId, cameraId, intQualityLevel, fps, VideoResolution(resWidth, resHeight), videoEncoding)
            }
        }
        return null
    }

    @JvmStatic
    fun delete(contentResolver: ContentResolver, mediaProfile: MediaProfile): Boolean {
        synchronized(mediaProfile.javaClass) {

            val arg = arrayOf(mediaProfile.systemId.toString(), mediaProfile.cameraId, mediaProfile.intQualityLevel.toString())
            val deletedRows = contentResolver.delete(Contract.MEDIA_PROFILE.CONTENT_URI, UNIQUE_SELECTION, arg)

            // Zero or several deleted rows are both logged and return false.
            if (deletedRows == 1) {
                return true
            } else {
                AxisLog.e("Error deleting Site in ContentProvider.")
            }
            return false
        }
    }
}
