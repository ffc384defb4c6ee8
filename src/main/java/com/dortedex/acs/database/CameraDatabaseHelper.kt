/*
 * Persists Camera records through a ContentResolver and rebuilds them from query cursors, keyed by
 * the pair of system id and camera id. Saving writes the camera row first, then goes on to
 * MediaProfileDatabaseHelper for each media profile and to the dewarp capability. Reading builds
 * each camera from its row plus up to three profiles, looked up by quality level, and the dewarp
 * capability. Deletion removes the profiles and dewarp capability before removing the camera rows
 * in one combined call. The public methods also synchronize on this object, so they run one at a
 * time within the process.
 */
package com.dortedex.acs.database

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor

import com.dortedex.acs.Contract
import com.dortedex.acs.common.toContentEqualsList
import com.dortedex.acs.data.Camera
import com.dortedex.acs.data.DewarpCapability
import com.dortedex.acs.data.MediaProfile
import com.dortedex.acs.data.QualityLevel
import com.dortedex.lib.log.AxisLog

import kotlin.jvm.JvmStatic

object CameraDatabaseHelper {

    @JvmStatic
    @Synchronized
    fun save(contentResolver: ContentResolver, camera: Camera): Boolean {
        // Locks the Camera class object as well as this helper, so other code that synchronizes on
        // that class waits during the save.
        synchronized(camera.javaClass) {
            // A camera without a system id is rejected: nothing is written, and false is returned
            // after logging.
            if (camera.systemDatabaseId != Camera.NO_SYSTEM_ID) {
                val cameraValues = toContentValues(camera)
                var cameraRowCount = 0

                // Counts existing rows for this system and camera to choose between update and
                // insert; a null cursor leaves the count at zero, which leads to an insert.
                contentResolver.query(Contract.CAMERA.CONTENT_URI, null, "system_id = ? AND camera_id = ?", arrayOf(camera.systemDatabaseId.toString(), camera.cameraId), null)?.use { cursor ->
                    cameraRowCount = cursor.count
                }

                // Only an exact single match is updated, and the update must report exactly one
                // changed row or the save fails; zero or several matches fall through to an
                // insert.
                if (cameraRowCount == 1) {
                    if (contentResolver.update(Contract.CAMERA.CONTENT_URI, cameraValues, "system_id = ? AND camera_id = ?",
                                    arrayOf(camera.systemDatabaseId.toString(), camera.cameraId)) != 1) {
                        AxisLog.e("Error updating Camera in ContentProvider.")
                        return false
                    }
                } else if (contentResolver.insert(Contract.CAMERA.CONTENT_URI, cameraValues) == null) {
                    AxisLog.e("Error inserting Camera to ContentProvider.")
                    return false
                }

                // Child rows are written only after the camera row succeeds; their results are
                // ignored, so a failed profile save still ends in true.
                for (profile in camera.mediaProfiles)
                    MediaProfileDatabaseHelper.save(contentResolver, profile)

                camera.dewarpCapability?.save(contentResolver)

                AxisLog.d("Camera : ${camera.name} has been saved to ContentProvider.")
                return true
            }
            AxisLog.i("Invalid system id.")
        }

        return false
    }

    @JvmStatic
    @Synchronized
    fun getAll(systemId: Long, resolver: ContentResolver): List<Camera> {
        val cameras = ArrayList<Camera>()
        // A system id of -1 returns an empty list without querying.
        if (systemId == -1L) return cameras

        // Rows come back sorted by name, and each one triggers further queries for its profiles
        // and dewarp capability.
        resolver.query(Contract.CAMERA.CONTENT_URI, null, "system_id = ?", arrayOf(systemId.toString()), "name")?.use { cursor ->
            if (cursor.moveToFirst()) {
                do {
                    cameras.add(cursorToCamera(systemId, resolver, cursor))
                } while (cursor.moveToNext())
            }
        }

        return cameras
    }

    @Synchronized
    fun getCamera(systemId: Long, cameraId: String?, resolver: ContentResolver): Camera? {
        // A null camera id returns null without querying; a missing row or a null cursor also
        // yields null, and only the first matching row is used.
        if (cameraId == null) return null

        resolver.query(Contract.CAMERA.CONTENT_URI, null, "camera_id = ? AND system_id = ?", arrayOf(cameraId, systemId.toString()), null)?.use { cursor ->
            if (cursor.moveToFirst()) return cursorToCamera(systemId, resolver, cursor)
        }
        return null
    }

    /**
     * Expects the cursor to be on a camera row; getColumnIndexOrThrow throws if a column is
     * absent. Each call runs up to four more queries: one for the dewarp capability and one per
     * quality level.
     */
    private fun cursorToCamera(systemId: Long, resolver: ContentResolver, cursor: Cursor): Camera {
        val cameraId = cursor.getString(cursor.getColumnIndexOrThrow("camera_id"))
        val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        val model = cursor.getString(cursor.getColumnIndexOrThrow("model"))
        val manufacturer = cursor.getString(cursor.getColumnIndexOrThrow("manufacturer"))
        val intStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"))
        val hasPTZ = cursor.getInt(cursor.getColumnIndexOrThrow("has_ptz")) != 0
        val hasSpeaker = cursor.getInt(cursor.getColumnIndexOrThrow("has_speaker")) != 0

        val dewarpCap = DewarpCapability.get(cameraId, resolver)
        val mediaProfiles = ArrayList<MediaProfile>()
        // Profiles are added in HIGH, MEDIUM, LOW order; a level with no stored row is skipped, so
        // the list holds zero to three entries.
        addMediaProfileToList(systemId, resolver, cameraId, mediaProfiles, QualityLevel.HIGH)
        addMediaProfileToList(systemId, resolver, cameraId, mediaProfiles, QualityLevel.MEDIUM)
        addMediaProfileToList(systemId, resolver, cameraId, mediaProfiles, QualityLevel.LOW)

        val liveViewAcc = hasPrivilege(cursor, "live_view_access")
        val playbackAcc = hasPrivilege(cursor, "playback_view_access")
        val ptzAcc = hasPrivilege(cursor, "has_ptz_access")
        val speakerAcc = hasPrivilege(cursor, "has_speak_privilege")

        return Camera(systemId, cameraId, name, model, manufacturer, intStatus, mediaProfiles.toContentEqualsList(),
                liveViewAcc, playbackAcc, ptzAcc, speakerAcc, hasPtz = hasPTZ, hasSpeaker = hasSpeaker,
                dewarpCapability = dewarpCap)
    }

    /**
     * Loads every camera of the system first so that their profiles and dewarp rows are deleted
     * too; returns the count of camera rows removed.
     */
    @JvmStatic
    @Synchronized
    fun deleteAll(systemId: Long, contentResolver: ContentResolver): Int = delete(getAll(systemId, contentResolver), contentResolver)

    @JvmStatic
    @Synchronized
    fun deleteAllNotInList(systemId: Long, cameraList: List<Camera>, contentResolver: ContentResolver): Int {
        val toRemove = ArrayList<Camera>()

        // Membership uses the list's contains, so Camera equality decides which stored cameras are
        // kept.
        for (oldCamera in getAll(systemId, contentResolver)) if (!cameraList.contains(oldCamera)) toRemove.add(oldCamera)

        return delete(toRemove, contentResolver)
    }

    /**
     * Returns 0 for an empty list without touching the provider. For two cameras the clause
     * becomes "(system_id = ? AND camera_id = ?) OR (system_id = ? AND camera_id = ?)" with
     * arguments s1, c1, s2, c2; i starts at -1, so the first pre-increment writes index 0.
     */
    private fun delete(cameraList: List<Camera>, contentResolver: ContentResolver): Int {
        if (cameraList.isEmpty()) return 0

        var selectionClause = ""
        val selectionArgs = arrayOfNulls<String>(cameraList.size * 2)
        var i = -1

        for (camera in cameraList) {
            selectionClause += "(system_id = ? AND camera_id = ?) OR "
            selectionArgs[++i] = camera.systemDatabaseId.toString()
            selectionArgs[++i] = camera.cameraId

            for (profile in camera.mediaProfiles)
                MediaProfileDatabaseHelper.delete(contentResolver, profile)

            camera.dewarpCapability?.delete(contentResolver)
        }

        // Drop the trailing " OR "
        selectionClause = selectionClause.substring(0, selectionClause.length - 4)
        // The result counts only camera rows reported deleted, not profile or dewarp rows.
        return contentResolver.delete(Contract.CAMERA.CONTENT_URI, selectionClause, selectionArgs as Array<String>)
    }

    private fun addMediaProfileToList(systemId: Long, resolver: ContentResolver, cameraId: String, mediaProfiles: MutableList<MediaProfile>, qualityLevel: QualityLevel) {
        MediaProfileDatabaseHelper.get(systemId, cameraId, qualityLevel, resolver)?.let { mediaProfiles.add(it) }
    }

    /**
     * Stored flags are read as integers, and any nonzero value means true.
     */
    private fun hasPrivilege(cursor: Cursor, column: String): Boolean = cursor.getInt(cursor.getColumnIndexOrThrow(column)) != 0

    /**
     * Column names here must match those read in cursorToCamera. Media profiles and dewarp
     * capability are stored separately and are not part of these values.
     */
    private fun toContentValues(camera: Camera): ContentValues {
        val result = ContentValues()
        result.put("system_id", camera.systemDatabaseId)
        result.put("camera_id", camera.cameraId)
        result.put("name", camera.name)
        result.put("model", camera.model)
        result.put("manufacturer", camera.manufacturer)
        result.put("status", camera.intStatus)
        result.put("live_view_access", camera.hasLiveViewAccess)
        result.put("playback_view_access", camera.hasPlaybackViewAccess)
        result.put("has_ptz_access", camera.hasPtzAccess)
        result.put("has_ptz", camera.hasPtz)
        result.put("has_speaker", camera.hasSpeaker)
        result.put("has_speak_privilege", camera.hasSpeakPrivilege)
        return result
    }
}
