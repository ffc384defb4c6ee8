/*
 * Room entity for one stored media profile: the video encoding, frame rate and resolution of a
 * camera at a quality level within a system. The column and index names live in constants so the
 * DAO's SQL can reuse them.
 */
package com.dortedex.acs.database.mediaprofile

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows one row per system, camera and quality level. With the DAO's IGNORE
 * insert, a later duplicate is dropped and the first row is kept. SQLite treats NULLs as distinct
 * in a unique index, so rows with a null camera or quality level never clash.
 */
@Entity(
    tableName = MediaProfileEntity.TABLE,
    indices = [
        Index(
            value = [
                MediaProfileEntity.SYSTEM_ID,
                MediaProfileEntity.CAMERA_ID,
                MediaProfileEntity.QUALITY_LEVEL],
            name = MediaProfileEntity.SYSTEM_ID_CAMERA_ID_QUALITY_LEVEL_INDEX,
            unique = true)
    ]
)
data class MediaProfileEntity(
    @ColumnInfo(name = SYSTEM_ID)
    val systemId: Long,
    @ColumnInfo(name = CAMERA_ID)
    val cameraId: String?,
    @ColumnInfo(name = QUALITY_LEVEL)
    val qualityLevel: Int?,
    @ColumnInfo(name = VIDEO_ENCODING)
    val videoEncoding: Int?,
    @ColumnInfo(name = FPS)
    val fps: Int?,
    @ColumnInfo(name = RESOLUTION_WIDTH)
    val resolutionWidth: Int?,
    @ColumnInfo(name = RESOLUTION_HEIGHT)
    val resolutionHeight: Int?,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
) {
    companion object {
        const val TABLE = "media_profile"

        const val SYSTEM_ID_CAMERA_ID_QUALITY_LEVEL_INDEX = "system_id_camera_id_quality_level_index"

        const val SYSTEM_ID = "system_id"

        const val CAMERA_ID = "camera_id"

        const val QUALITY_LEVEL = "quality_level"

        const val VIDEO_ENCODING = "video_encoding"

        const val FPS = "fps"

        const val RESOLUTION_WIDTH = "resolution_width"

        const val RESOLUTION_HEIGHT = "resolution_height"
    }
}
