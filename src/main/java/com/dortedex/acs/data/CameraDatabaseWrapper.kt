/*
 * Converts between the app's Camera model and Room rows in three tables: camera_info,
 * media_profile and dewarp_info. Rows are matched by system database id and camera id. Reads take
 * one snapshot of a DAO flow with first() and convert each joined row through toCamera, which
 * fills defaults for null columns. Each write method changes the three tables inside one
 * transaction, so a failure rolls all of them back together. updateOrInsert replaces the profile
 * and dewarp rows of the cameras it is given and keeps those of the system's other stored cameras.
 */
package com.dortedex.acs.data

import androidx.room.withTransaction
import com.dortedex.acs.common.toContentEqualsList
import com.dortedex.acs.database.AcsRoomDatabase
import com.dortedex.acs.database.camera.CameraEntity
import com.dortedex.acs.database.camera.CameraEntityWithDewarpInfoAndMediaProfiles
import kotlinx.coroutines.flow.first

/**
 * The cameras of the systems, stored in the app's database with their media profiles and dewarp
 * information.
 */
object CameraDatabaseWrapper {

    /**
     * Looked up on every use, not held, so each access goes through AcsRoomDatabase.getInstance().
     */
    private val database get() = AcsRoomDatabase.getInstance()

    /**
     * Only the flow's first emission is taken, so callers get a one-time snapshot rather than
     * updates.
     */
    suspend fun getAllForSystem(systemDatabaseId: Long): List<Camera> =
        database.cameraDao().getAllForSystem(systemDatabaseId).first().map { it.toCamera() }

    /**
     * Yields null when the DAO's first emission for this system and camera id is null.
     */
    suspend fun getCamera(systemDatabaseId: Long, cameraId: String): Camera? =
        database.cameraDao().get(systemDatabaseId, cameraId).first()?.toCamera()

    suspend fun getAllVirtualCameraIds(): List<String> =
        database.cameraDao().getAllVirtualCameraIds().first()

    /**
     * Stores the cameras; a camera that is stored already (same system and camera id) is replaced
     * with its profiles and dewarp information.
     */
    suspend fun updateOrInsert(cameras: List<Camera>) {
        // The stored cameras are read in the transaction, so that updates running at once store a camera once.
        database.withTransaction {
            // Reads the stored cameras of each system in the input once, before any write, keyed
            // by camera id; a stored row whose camera id is null is keyed by null.
            val stored = cameras.map { it.systemDatabaseId }.distinct().associateWith { systemId ->
                database.cameraDao().getAllForSystem(systemId).first().associateBy { it.camera.cameraId }
            }
            cameras.groupBy { it.systemDatabaseId }.forEach { (systemId, systemCameras) ->
                val updatedIds = systemCameras.map { it.cameraId }.toSet()
                // Ids of stored cameras that this call does not write. Example: stored a, b and c,
                // input b, gives [a, c].
                val otherIds = stored[systemId].orEmpty().keys.filterNotNull().filter { it !in updatedIds }
                // The delete keeps only the rows of otherIds, so with [a, c] it drops b's old
                // profiles and dewarp rows before b's new ones are inserted. An empty otherIds
                // clears every row of the system, because NOT IN () holds for every row.
                database.mediaProfileDao().deleteNotInList(systemId, otherIds)
                database.dewarpInfoDao().deleteNotInList(systemId, otherIds)
                // A camera that is already stored is written with its stored _id; a new camera
                // gets 0.
                database.cameraDao().insert(systemCameras.map { camera ->
                    camera.toEntity(stored[systemId]?.get(camera.cameraId)?.camera?.id ?: 0)
                })
                // Each profile is stamped with this system id and its camera's id before it is
                // stored, whatever ids it carried.
                database.mediaProfileDao().insert(systemCameras.flatMap { camera ->
                    camera.mediaProfiles.map { it.copy(systemId = systemId, cameraId = camera.cameraId).toDbEntity() }
                })
                // Cameras without a dewarp capability add no dewarp row.
                database.dewarpInfoDao().insert(systemCameras.mapNotNull { camera ->
                    camera.dewarpCapability?.copy(systemDatabaseId = systemId)?.toDbEntity()
                })
            }
        }
    }

    /**
     * Removes the system's cameras that are not in [cameras].
     */
    fun deleteAllNotInList(systemDatabaseId: Long, cameras: List<Camera>) {
        val cameraIds = cameras.map { it.cameraId }
        // The three deletes share one transaction. runInTransaction blocks the calling thread
        // until they finish.
        database.runInTransaction {
            database.cameraDao().deleteNotInList(systemDatabaseId, cameraIds)
            database.mediaProfileDao().deleteNotInList(systemDatabaseId, cameraIds)
            database.dewarpInfoDao().deleteNotInList(systemDatabaseId, cameraIds)
        }
    }

    /**
     * Removes every camera, profile and dewarp row of the given systems in one transaction.
     */
    fun deleteAllForSystems(systemDatabaseIds: List<Long>) {
        database.runInTransaction {
            database.cameraDao().delete(systemDatabaseIds)
            database.mediaProfileDao().delete(systemDatabaseIds)
            database.dewarpInfoDao().delete(systemDatabaseIds)
        }
    }

    /**
     * The trailing id is the row's _id: the stored one when updating, 0 for a new camera.
     */
    private fun Camera.toEntity(id: Long) = CameraEntity(
        systemDatabaseId, cameraId, name, model, manufacturer, intStatus, hasSpeaker,
        hasLiveViewAccess, hasPlaybackViewAccess, hasPtz, hasPtzAccess, hasSpeakPrivilege,
        hasExportPrivilege, hasSnapshotPrivilege, id
    )

    /**
     * Null columns get defaults: "" for the camera id and name, CameraStatus.UNKNOWN's value (-1)
     * for the status, and false for each access or privilege flag.
     */
    private fun CameraEntityWithDewarpInfoAndMediaProfiles.toCamera() = Camera(
        systemDbId = camera.systemDatabaseId,
        cameraId = camera.cameraId ?: "",
        name = camera.name ?: "",
        model = camera.model,
        manufacturer = camera.manufacturer,
        intStatus = camera.status ?: CameraStatus.UNKNOWN.value,
        mediaProfiles = mediaProfiles.map { MediaProfile.from(it) }.toContentEqualsList(),
        hasLiveViewAccess = camera.hasLiveViewAccess ?: false,
        hasPlaybackViewAccess = camera.hasPlaybackViewAccess ?: false,
        hasPtzAccess = camera.hasPtzAccess ?: false,
        hasSpeakPrivilege = camera.hasSpeakPrivilege ?: false,
        hasExportPrivilege = camera.hasExportPrivilege ?: false,
        hasSnapshotPrivilege = camera.hasSnapshotPrivilege ?: false,
        hasPtz = camera.hasPtz,
        hasSpeaker = camera.hasSpeaker,
        dewarpCapability = DewarpCapability.from(dewarpInfo)
    )
}
