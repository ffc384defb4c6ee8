package com.dortedex.acs.database.camera

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dortedex.acs.database.system.SystemInfoEntity

/**
 * Both indices start with system_id; the composite one speeds lookups by system and camera ID but
 * still permits duplicate pairs.
 */
@Entity(
    tableName = CameraEntity.TABLE,
    foreignKeys = [ForeignKey(
        entity = SystemInfoEntity::class,
        parentColumns = [SystemInfoEntity.ID],
        childColumns = [CameraEntity.SYSTEM_DATABASE_ID],
        onDelete = ForeignKey.CASCADE,
        onUpdate = ForeignKey.CASCADE
    )],
    indices = [
        Index(
            name = CameraEntity.SYSTEM_ID_INDEX,
            value = [CameraEntity.SYSTEM_DATABASE_ID]
        ),
        Index(
            name = CameraEntity.SYSTEM_ID_CAMERA_ID_INDEX,
            value = [CameraEntity.SYSTEM_DATABASE_ID, CameraEntity.CAMERA_ID],
            unique = false
        )
    ]
)
/**
 * Every field except systemDatabaseId may be null, so partial data can be stored; an id of 0 lets
 * Room assign the key on insert.
 */
data class CameraEntity(
    @ColumnInfo(name = SYSTEM_DATABASE_ID) val systemDatabaseId: Long,
    @ColumnInfo(name = CAMERA_ID) val cameraId: String?,
    @ColumnInfo(name = NAME) val name: String?,
    @ColumnInfo(name = MODEL) val model: String?,
    @ColumnInfo(name = MANUFACTURER) val manufacturer: String?,
    @ColumnInfo(name = STATUS) val status: Int?,
    @ColumnInfo(name = HAS_SPEAKER) val hasSpeaker: Boolean?,
    @ColumnInfo(name = HAS_LIVE_VIEW_ACCESS) val hasLiveViewAccess: Boolean?,
    @ColumnInfo(name = HAS_PLAYBACK_VIEW_ACCESS) val hasPlaybackViewAccess: Boolean?,
    @ColumnInfo(name = HAS_PTZ) val hasPtz: Boolean?,
    @ColumnInfo(name = HAS_PTZ_ACCESS) val hasPtzAccess: Boolean?,
    @ColumnInfo(name = HAS_SPEAK_PRIVILEGE) val hasSpeakPrivilege: Boolean?,
    @ColumnInfo(name = HAS_EXPORT_PRIVILEGE) val hasExportPrivilege: Boolean?,
    @ColumnInfo(name = HAS_SNAPSHOT_PRIVILEGE) val hasSnapshotPrivilege: Boolean?,
    @ColumnInfo(name = DATABASE_ID) @PrimaryKey(autoGenerate = true) val id: Long = 0,
) {

    companion object {
        const val TABLE = "camera_info"

        // Virtual camera model
        const val MODEL_VIRTUAL_CAMERA = "Virtual camera"

        // COLUMNS
        const val SYSTEM_DATABASE_ID = "system_id"
        const val CAMERA_ID = "camera_id"
        /**
         * An alias for SYSTEM_DATABASE_ID, so both names refer to the same column.
         */
        const val SYSTEM_ID = SYSTEM_DATABASE_ID
        const val DATABASE_ID = "_id"
        const val NAME = "name"
        const val MODEL = "model"
        const val MANUFACTURER = "manufacturer"
        const val STATUS = "status"
        const val HAS_SPEAKER = "has_speaker"
        const val HAS_LIVE_VIEW_ACCESS = "live_view_access"
        const val HAS_PLAYBACK_VIEW_ACCESS = "playback_view_access"
        const val HAS_PTZ = "has_ptz"
        const val HAS_PTZ_ACCESS = "has_ptz_access"
        const val HAS_SPEAK_PRIVILEGE = "has_speak_privilege"
        const val HAS_EXPORT_PRIVILEGE = "has_export_privilege"
        const val HAS_SNAPSHOT_PRIVILEGE = "has_snapshot_privilege"

        /**
         * Expands to "system_id_index" and, below, to "system_id_camera_id_index".
         */
        const val SYSTEM_ID_INDEX = "${SYSTEM_DATABASE_ID}_index"
        const val SYSTEM_ID_CAMERA_ID_INDEX = "${SYSTEM_DATABASE_ID}_${CAMERA_ID}_index"
    }
}
