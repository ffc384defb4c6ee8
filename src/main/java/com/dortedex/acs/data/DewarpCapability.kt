package com.dortedex.acs.data

import android.os.Parcel
import android.os.Parcelable

import com.dortedex.acs.database.dewarp.DewarpInfoEntity
import com.dortedex.lib.streaming.data.DewarpInfo

import kotlinx.serialization.Serializable

/**
 * systemDatabaseId defaults to -1 when no system row is known yet.
 */
@Serializable
data class DewarpCapability(var systemDatabaseId: Long = NO_SYSTEM_ID, val cameraId: String, val dewarpInfo: DewarpInfo) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order (long, string, parcelable) must match the read order in createFromParcel, or
     * fields shift on unparcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(systemDatabaseId)
        dest.writeString(cameraId)
        dest.writeParcelable(dewarpInfo, flags)
    }

    companion object {
        private const val NO_SYSTEM_ID = -1L

        @JvmField
        val CREATOR: Parcelable.Creator<DewarpCapability> = object : Parcelable.Creator<DewarpCapability> {
            // A null cameraId or dewarpInfo in the parcel throws here instead of building a
            // partial capability.
            override fun createFromParcel(parcel: Parcel): DewarpCapability = DewarpCapability(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readParcelable(DewarpCapability::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<DewarpCapability?> = arrayOfNulls(size)
        }

        /**
         * A null entity, or one missing any lens parameter or the tilt value, gives null, because
         * DewarpInfo needs all six.
         */
        fun from(dewarpInfoEntity: DewarpInfoEntity?): DewarpCapability? = dewarpInfoEntity?.let {
            val (systemDatabaseId, cameraId, radialDistortionX, radialDistortionY, radialDistortionZ, opticalCenterX, opticalCenterY, tiltOrientationValue) = it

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
     * Flattens the lens parameters and the tilt's value back into entity columns, mirroring from.
     */
    fun toDbEntity(): DewarpInfoEntity = DewarpInfoEntity(systemDatabaseId, cameraId, dewarpInfo.lensParameters.radialDistortionX,
        dewarpInfo.lensParameters.radialDistortionY, dewarpInfo.lensParameters.radialDistortionZ, dewarpInfo.lensParameters.opticalCenterX,
        dewarpInfo.lensParameters.opticalCenterY, dewarpInfo.getTiltOrientation().value)
}
