/*
 * Defines the Room table that stores dewarp parameters (radial distortion, optical center and tilt
 * orientation) for one camera of one stored system. The companion constants name the table and its
 * columns, and the DAO's SQL and the camera relation use those constants.
 */
package com.dortedex.acs.database.dewarp

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dortedex.acs.database.system.SystemInfoEntity

/**
 * Deleting the referenced system row also deletes its dewarp rows. The unique index allows one row
 * per system id and camera id pair, so a REPLACE insert for an existing pair removes the old row
 * first.
 */
@Entity(
    tableName  = DewarpInfoEntity.TABLE,
    foreignKeys = [
        ForeignKey(
            entity        = SystemInfoEntity::class,
            parentColumns = arrayOf(SystemInfoEntity.ID),
            childColumns  = arrayOf(DewarpInfoEntity.SYSTEM_DATABASE_ID),
            onDelete      = ForeignKey.CASCADE
        )
    ],
    indices= [
        Index(value = [DewarpInfoEntity.SYSTEM_DATABASE_ID, DewarpInfoEntity.CAMERA_ID], unique = true, name = DewarpInfoEntity.SYSTEM_ID_CAMERA_ID_INDEX)
    ]
)
/**
 * Every dewarp parameter is nullable, so a row can be stored with only some values known. Because
 * id defaults to 0, Room generates a key, and a REPLACE that hits an existing pair gives the new
 * row a fresh id.
 */
data class DewarpInfoEntity(
    @ColumnInfo(name = SYSTEM_DATABASE_ID)
    val systemDatabaseId: Long,
    @ColumnInfo(name = CAMERA_ID)
    val cameraId: String,
    @ColumnInfo(name = RADIAL_DISTORTION_X)
    val radialDistortionX: Double?,
    @ColumnInfo(name = RADIAL_DISTORTION_Y)
    val radialDistortionY: Double?,
    @ColumnInfo(name = RADIAL_DISTORTION_Z)
    val radialDistortionZ: Double?,
    @ColumnInfo(name = OPTICAL_CENTER_X)
    val opticalCenterX: Double?,
    @ColumnInfo(name = OPTICAL_CENTER_Y)
    val opticalCenterY: Double?,
    @ColumnInfo(name = TILT_ORIENTATION)
    val tiltOrientation: Int?,
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0
) {
    companion object {
        const val TABLE = "dewarp_info"
        /**
         * The property is systemDatabaseId but the column is system_id. The foreign key, the
         * unique index and both DAO deletes refer to this constant.
         */
        const val SYSTEM_DATABASE_ID = "system_id"
        const val SYSTEM_ID_CAMERA_ID_INDEX = "dewarp_system_id_camera_id_index"
        const val CAMERA_ID = "camera_id"
        const val RADIAL_DISTORTION_X = "radial_distortion_x"
        const val RADIAL_DISTORTION_Y = "radial_distortion_y"
        const val RADIAL_DISTORTION_Z = "radial_distortion_z"
        const val OPTICAL_CENTER_X = "optical_center_x"
        const val OPTICAL_CENTER_Y = "optical_center_y"
        const val TILT_ORIENTATION = "tilt_orientation"
    }
}
