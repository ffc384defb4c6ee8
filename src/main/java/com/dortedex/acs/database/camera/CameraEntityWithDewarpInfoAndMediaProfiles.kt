/*
 * Room loads a camera row together with every dewarp and media profile row that shares its camera
 * id. The getters then narrow those rows to the camera's own system, because the relations match
 * on camera id alone.
 */
package com.dortedex.acs.database.camera

import androidx.room.Embedded
import androidx.room.Relation
import com.dortedex.acs.database.dewarp.DewarpInfoEntity
import com.dortedex.acs.database.mediaprofile.MediaProfileEntity

data class CameraEntityWithDewarpInfoAndMediaProfiles(
    @Embedded
    val camera: CameraEntity,

    @Relation(
        parentColumn = CameraEntity.CAMERA_ID,
        entityColumn = DewarpInfoEntity.CAMERA_ID
    )
    private val _dewarpInfos: List<DewarpInfoEntity?>,

    @Relation(
        parentColumn = CameraEntity.CAMERA_ID,
        entityColumn = MediaProfileEntity.CAMERA_ID
    )
    private val _mediaProfiles: List<MediaProfileEntity>
) {
    /**
     * For example, if two systems both hold camera id c1, both dewarp rows arrive here and only
     * the one with this camera's systemDatabaseId is returned. The result is null when no row
     * matches.
     */
    val dewarpInfo: DewarpInfoEntity?
        get() = _dewarpInfos.filterNotNull().firstOrNull { it.systemDatabaseId == camera.systemDatabaseId }
    /**
     * Profiles are matched on their systemId field, and the result is an empty list when none
     * belong to this system.
     */
    val mediaProfiles: List<MediaProfileEntity>
        get() = _mediaProfiles.filter { it.systemId == camera.systemDatabaseId }
}
