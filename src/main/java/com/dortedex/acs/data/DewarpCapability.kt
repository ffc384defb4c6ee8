/*
 * Holds one camera's lens dewarp parameters together with a system database id, and converts them
 * between a Parcel, content provider rows and DewarpInfoEntity. save removes the stored row for
 * the same system id and camera id pair, then inserts a new row built from toDbEntity. get queries
 * by camera id alone and turns the first row into a capability through from. from returns null
 * when any lens or tilt value is null, so an incomplete stored row reads back as no capability.
 */
package com.dortedex.acs.data

import android.content.ContentResolver
import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable

import com.dortedex.acs.Contract
import com.dortedex.acs.database.dewarp.DewarpInfoEntity
import com.dortedex.lib.streaming.data.DewarpInfo

import kotlinx.serialization.Serializable

@Serializable
data class DewarpCapability(var systemDatabaseId: Long = NO_SYSTEM_ID, val cameraId: String, val dewarpInfo: DewarpInfo) : Parcelable {

    override fun describeContents() = 0

    /**
     * The field order here (long, string, parcelable) must match the reads in
     * CREATOR.createFromParcel, or the fields are read back out of place.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(systemDatabaseId)
        dest.writeString(cameraId)
        dest.writeParcelable(dewarpInfo, flags)
    }

    /**
     * Writes this capability through the app's content provider, replacing the camera's stored one.
     */
    fun save(resolver: ContentResolver) {
        // Deleting first means repeated saves leave a single row for this system id and camera id
        // pair, since delete matches on both columns.
        delete(resolver)
        val entity = toDbEntity()
        resolver.insert(Contract.DEWARP_INFO.CONTENT_URI, ContentValues().apply {
            put(DewarpInfoEntity.SYSTEM_DATABASE_ID, entity.systemDatabaseId)
            put(Contract.DEWARP_INFO.CAMERA_ID, entity.cameraId)
            put(Contract.DEWARP_INFO.RADIAL_DISTORTION_X, entity.radialDistortionX)
            put(Contract.DEWARP_INFO.RADIAL_DISTORTION_Y, entity.radialDistortionY)
            put(Contract.DEWARP_INFO.RADIAL_DISTORTION_Z, entity.radialDistortionZ)
            put(Contract.DEWARP_INFO.OPTICAL_CENTER_X, entity.opticalCenterX)
            put(Contract.DEWARP_INFO.OPTICAL_CENTER_Y, entity.opticalCenterY)
            put(Contract.DEWARP_INFO.TILT_ORIENTATION, entity.tiltOrientation)
        })
    }

    /**
     * The row must match both ids; with the default NO_SYSTEM_ID the first selection argument is
     * "-1".
     */
    fun delete(resolver: ContentResolver) {
        resolver.delete(Contract.DEWARP_INFO.CONTENT_URI,
            "${DewarpInfoEntity.SYSTEM_DATABASE_ID} = ? AND ${Contract.DEWARP_INFO.CAMERA_ID} = ?",
            arrayOf(systemDatabaseId.toString(), cameraId))
    }

    companion object {
        /**
         * Default systemDatabaseId; it is stored and matched in delete like any other id.
         */
        private const val NO_SYSTEM_ID = -1L

        @JvmField
        val CREATOR: Parcelable.Creator<DewarpCapability> = object : Parcelable.Creator<DewarpCapability> {
            // The string and parcelable are forced non-null, so a parcel not written by
            // writeToParcel can throw NullPointerException here.
            override fun createFromParcel(parcel: Parcel): DewarpCapability = DewarpCapability(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readParcelable(DewarpCapability::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<DewarpCapability?> = arrayOfNulls(size)
        }

        /**
         * The stored capability of the camera, read through the app's content provider.
         */
        fun get(cameraId: String, resolver: ContentResolver): DewarpCapability? =
            resolver.query(Contract.DEWARP_INFO.CONTENT_URI, null, "${Contract.DEWARP_INFO.CAMERA_ID} = ?",
                arrayOf(cameraId), null)?.use { cursor ->
                if (!cursor.moveToFirst()) return@use null
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
                // and an SQL NULL becomes a Kotlin null rather than 0.0.
                fun double(column: String) = cursor.getColumnIndexOrThrow(column).let { if (cursor.isNull(it)) null else cursor.getDouble(it) }
                val tilt = cursor.getColumnIndexOrThrow(Contract.DEWARP_INFO.TILT_ORIENTATION).let { if (cursor.isNull(it)) null else cursor.getInt(it) }
                // Only the first row is read, and the camera id comes from the argument rather
                // than the cursor; when several system ids store the same camera, whichever row
                // the provider returns first wins.
                from(DewarpInfoEntity(
                    cursor.getLong(cursor.getColumnIndexOrThrow(DewarpInfoEntity.SYSTEM_DATABASE_ID)), cameraId,
                    double(Contract.DEWARP_INFO.RADIAL_DISTORTION_X), double(Contract.DEWARP_INFO.RADIAL_DISTORTION_Y),
                    double(Contract.DEWARP_INFO.RADIAL_DISTORTION_Z), double(Contract.DEWARP_INFO.OPTICAL_CENTER_X),
                    double(Contract.DEWARP_INFO.OPTICAL_CENTER_Y), tilt))
            }

        fun from(dewarpInfoEntity: DewarpInfoEntity?): DewarpCapability? = dewarpInfoEntity?.let {
            val (systemDatabaseId, cameraId, radialDistortionX, radialDistortionY, radialDistortionZ, opticalCenterX, opticalCenterY, tiltOrientationValue) = it

            // For example, a row with every lens value present but a null tilt orientation makes
            // both from and get return null.
            return if (listOf(radialDistortionX, radialDistortionY, radialDistortionZ, opticalCenterX, opticalCenterY, tiltOrientationValue).any { it == null })
                null
            else DewarpCapability(
                systemDatabaseId,
                cameraId,
                DewarpInfo(
                    DewarpInfo.LensParameters(
                        radialDistortionX!!, radialDistortionY!!, radialDistortionZ!!, opticalCenterX!!, opticalCenterY!!),
                    tiltOrientationValue!!
                )
            )
        }
    }

    /**
     * The tilt orientation is stored as the value of getTiltOrientation(), which get later reads
     * back with getInt.
     */
    fun toDbEntity(): DewarpInfoEntity = DewarpInfoEntity(systemDatabaseId, cameraId, dewarpInfo.lensParameters.radialDistortionX,
        dewarpInfo.lensParameters.radialDistortionY, dewarpInfo.lensParameters.radialDistortionZ, dewarpInfo.lensParameters.opticalCenterX,
        dewarpInfo.lensParameters.opticalCenterY, dewarpInfo.getTiltOrientation().value)
}
